package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * The third tagged entry of a {@link SignedDocument}.
 * A value element: its text is the value; written and read under the element name its string table
 * holds (the packed table is empty here: hidden).
 */
public class Certificate2 extends XmlValueElement {

    /** Hidden element name and message (the packed table is empty here). */
    private static final String[] strings = new String[2];

    /**
     * Written under the table's element name, with no prefix.
     */
    public byte[] build(String indent, String encoding) {
        return toBytes(strings[0], indent, encoding);
    }

    public static Certificate2 parse(Node node) throws XmlException {
        // Only an element with the expected local name is accepted. Any other name raises
        // XmlException with the table's message.
        if (node.getLocalName().equals(strings[0])) {
            Certificate2 element = new Certificate2();
            element.setNode(node);
            // Only the first child is read. An empty element gives an empty value.
            Node text = node.getChildNodes().item(0);
            element.setValue(text != null ? XmlSerializer.passThrough(text.getNodeValue()) : "");
            return element;
        }
        throw new XmlException(strings[1]);
    }
}
