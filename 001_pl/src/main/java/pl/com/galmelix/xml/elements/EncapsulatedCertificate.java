package pl.com.galmelix.xml.elements;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * An encapsulated certificate (base64 DER) of a signature's certificate values.
 */
public class EncapsulatedCertificate extends XmlValueElement {

    public EncapsulatedCertificate() {
    }

    /** The Id given by {@link #setId} (an element made here), written as its {@code Id} attribute. */
    private String id = null;

    /**
     * Once an Id is set, it overrides any attribute on the read node, and toBytes writes the
     * element itself instead of delegating.
     */
    public void setId(String id) {
        this.id = id;
    }

    /** The element's {@code Id} attribute (an encapsulated time stamp's identifier), null when absent. */
    public String getId() {
        if (id != null)
            return id;
        // A null node or a non-element node has no attributes to read.
        if (!(node instanceof Element))
            return null;
        Element element = (Element) node;
        String id = Constants._ATT_ID;
        // The attribute is looked up with no namespace. One that is present but empty yields an
        // empty string, not null.
        return element.hasAttributeNS(null, id) ? element.getAttributeNS(null, id) : null;
    }

    /** Writes the element under the name it was read with. */
    public byte[] toBytes(String prefix, String indent, String encoding) {
        // With no Id set, the inherited writer handles the element.
        if (id == null)
            return super.toBytes(prefix + (node != null ? node.getLocalName() : null), indent, encoding);
        // When no node was read, the name is the prefix followed by "null".
        String name = prefix + (node != null ? node.getLocalName() : null);
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(name);
        writer.writeAttribute(Constants._ATT_ID, id);
        writer.writeBlankLine(ready);
        if (value != null)
            writer.writeEscaped(value);
        writer.writeTag(name);
        return writer.toByteArray();
    }

    /**
     * Throws for nodes with no local name. Only the first child node's value is taken, and an
     * element with no children gets an empty value.
     */
    public static EncapsulatedCertificate parse(Node node, int index) throws XmlException {
        if (node.getLocalName() == null) {
            throw new XmlException("not an element: " + node.getNodeName());
        }
        EncapsulatedCertificate element = new EncapsulatedCertificate();
        element.setNode(node);
        element.setIndex(index);
        Node text = node.getChildNodes().item(0);
        element.setValue(text != null ? XmlSerializer.passThrough(text.getNodeValue()) : "");
        return element;
    }
}
