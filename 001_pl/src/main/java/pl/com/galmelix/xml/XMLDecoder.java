package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML documents (task lists, settings, signatures) into namespace-aware DOM trees. When the host has
 * handed in a schema factory, documents are validated against the schemas they name.
 */
public class XMLDecoder {

    private static SchemaFactory schemaFactory;

    public static void setSchemaFactory(SchemaFactory factory) {
        schemaFactory = factory;
    }

    public Document parse(InputStream in) throws XmlException {
        return parse(new InputSource(in));
    }

    public Document parse(byte[] data) throws XmlException {
        return parse(new ByteArrayInputStream(data));
    }

    public Document parse(String xml) throws XmlException {
        return parse(new InputSource(new StringReader(xml)));
    }

    private Document parse(InputSource source) throws XmlException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            if (schemaFactory != null) {
                factory.setSchema(schemaFactory.newSchema());
            }
            return factory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }
}
