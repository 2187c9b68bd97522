package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * The subject name of a certificate in a task or result document (the counterpart of {@link Issuer}).
 */
public class Subject extends XmlValueElement {

    public Subject() {
    }

    public Subject(String value) {
        // Set directly. A Subject built this way has no node, which matters for encodeXML's choice
        // of name.
        this.value = value;
    }

    /** Writes the element under the name it was read with. */
    public byte[] encodeXML(String indent, String encoding) {
        // There is no fixed name. The element is written under the local name it was read with,
        // and with no node a null name is passed.
        return toBytes(node != null ? node.getLocalName() : null, indent, encoding);
    }

    public static Subject decode(Node node) throws XmlException {
        // Any element is accepted whatever its name. Only nodes without a local name are rejected,
        // and the message names the node.
        if (node.getLocalName() == null) {
            throw new XmlException("not an element: " + node.getNodeName());
        }
        Subject subject = new Subject();
        subject.setNode(node);
        Node text = node.getChildNodes().item(0);
        // Only the first child gives the value. With no children it is empty, not null.
        subject.setValue(text != null ? XmlSerializer.passThrough(text.getNodeValue()) : "");
        return subject;
    }
}
