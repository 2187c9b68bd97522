package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.document.SignedDocumentSet;
import pl.com.galmelix.xml.element.XmlElement;

/**
 * Reads XML documents (task lists, settings, signatures) into namespace-aware DOM trees. When the host has
 * handed in a schema factory, documents are validated against the schemas they name.
 */
public class XMLDecoder {

    /**
     * This is static, so one factory set by the host applies to every decoder and every later
     * parse.
     */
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

    /** A certificate's to-be-signed part in its XML form (the document element). */
    public XmlElement decode(String xml) throws XmlException {
        return XmlElement.parse(parse(xml).getDocumentElement());
    }

    private Document parse(InputSource source) throws XmlException {
        try {
            // A fresh factory is made per parse, so a schema factory set later takes effect on the
            // next call.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required: without it getLocalName returns null and
            // collectSignatures finds no signature.
            factory.setNamespaceAware(true);
            if (schemaFactory != null) {
                // newSchema() with no arguments validates against the schemas each document names
                // in its schema location hints.
                factory.setSchema(schemaFactory.newSchema());
            }
            return factory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Parser, configuration and read errors all surface as XmlException, with the cause
            // kept.
            throw new XmlException(e.getMessage(), e);
        }
    }

    /** The document's XML signatures ({@code Signature} elements not inside another signature), in document order. */
    public SignedDocumentSet decode(Document document) throws XmlException {
        return decode(document, false);
    }

    /**
     * As {@link #decode(Document)}; counter signatures stay inside the signature they sign. The flag
     * (SignatureHelper's parse option) does not change what is read here.
     */
    public SignedDocumentSet decode(Document document, boolean parseOption) throws XmlException {
        // A null document, or one without a root, is rejected rather than yielding an empty set.
        if (document == null || document.getDocumentElement() == null)
            throw new XmlException("no document element");
        SignedDocumentSet set = new SignedDocumentSet();
        collectSignatures(document.getDocumentElement(), set);
        return set;
    }

    private static void collectSignatures(Node node, SignedDocumentSet set) {
        // Text, comments and other non-element nodes are skipped.
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return;
        if (Constants.SignatureSpecNS.equals(node.getNamespaceURI())
                && Constants._TAG_SIGNATURE.equals(node.getLocalName())) {
            set.getSignatures().add(new SignedDocument((Element) node));
            // There is no descent into a signature, so a signature nested inside another is not
            // listed on its own.
            return;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            collectSignatures(child, set);
    }
}
