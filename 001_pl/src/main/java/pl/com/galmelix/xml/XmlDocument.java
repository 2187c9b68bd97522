package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A small XML report built element by element under one root (the certificate reports) and written out as text.
 */
public class XmlDocument {

    private final Document document;

    private final Element root;

    public XmlDocument(String rootName) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        document = factory.newDocumentBuilder().newDocument();
        // Elements are created without a namespace, the root and all children alike.
        root = document.createElement(rootName);
        document.appendChild(root);
    }

    public Document getDocument() {
        return document;
    }

    /** A new element {@code name} holding {@code text} (none when text is null). */
    public Element createElement(String name, String text) {
        Element element = document.createElement(name);
        // Null text leaves an empty element; otherwise setTextContent replaces any children.
        if (text != null) {
            element.setTextContent(text);
        }
        return element;
    }

    /** Adds the element under the root. */
    public void appendChild(Element element) {
        root.appendChild(element);
    }

    public String toXmlString() throws TransformerException, UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The default identity transformer writes UTF-8 unless told otherwise, matching the
        // decoding on the next line.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toString("UTF-8");
    }
}
