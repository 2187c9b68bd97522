/*
 * Turns a DOM element into a value object that holds the text of its first child. It writes the
 * object back out under the element's own local name, with the caller's prefix in front. Only
 * parse sets the node, index and value, and serialize takes its name from that node.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * An encapsulated CRL (base64 DER) of a signature's revocation values.
 */
public class EncapsulatedCrlValue extends XmlValueElement {

    public EncapsulatedCrlValue() {
    }

    /** Writes the element under the name it was read with. */
    public byte[] serialize(String prefix, String indent, String encoding) {
        return toBytes(prefix + (node != null ? node.getLocalName() : null), indent, encoding);
    }

    /**
     * Nodes with no local name are rejected before any object is built, so text and comment nodes
     * end up here.
     */
    public static EncapsulatedCrlValue parse(Node node, int index) throws XmlException {
        if (node.getLocalName() == null) {
            throw new XmlException("not an element: " + node.getNodeName());
        }
        EncapsulatedCrlValue element = new EncapsulatedCrlValue();
        element.setNode(node);
        element.setIndex(index);
        Node text = node.getChildNodes().item(0);
        // Only the first child node is read. An element with no children gets "" rather than null.
        element.setValue(text != null ? XmlSerializer.passThrough(text.getNodeValue()) : "");
        return element;
    }
}
