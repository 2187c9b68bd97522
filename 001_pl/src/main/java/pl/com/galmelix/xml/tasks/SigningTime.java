package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * The signing time of a task or signature (a time source choice of {@link TimeSource}, a signed property).
 * A value element: its text is the value; written and read under the element name its string table
 * holds (the packed table is empty here: hidden).
 */
public class SigningTime extends XmlValueElement {

    /** Hidden element name and message (the packed table is empty here). */
    private static final String[] strings = new String[2];

    public static final String tagName = strings[0];

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(strings[0], indent, encoding);
    }

    public static SigningTime decode(Node node) throws XmlException {
        if (node.getLocalName().equals(strings[0])) {
            SigningTime element = new SigningTime();
            element.setNode(node);
            Node text = node.getChildNodes().item(0);
            element.setValue(text != null ? XmlSerializer.passThrough(text.getNodeValue()) : "");
            return element;
        }
        throw new XmlException(strings[1]);
    }
}
