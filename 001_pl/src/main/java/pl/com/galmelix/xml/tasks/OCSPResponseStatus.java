/*
 * Holds one text value read from, or written as, a single XML element. decode checks the element's
 * local name against tagNames[0], then takes the value of its first child node through
 * XmlSerializer.passThrough. encodeXML hands tagNames[2] to the inherited toBytes. The static
 * initialiser fills tagNames before either method runs.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class OCSPResponseStatus extends XmlValueElement {

    private static final String[] tagNames;

    public static final String ELEMENT_NAME;

    /**
     * decode uses the no-argument form, then sets the node and the value.
     */
    public OCSPResponseStatus(){};
    public OCSPResponseStatus(String value) {
        this.value = value;
    }

    static public OCSPResponseStatus decode(Node node) throws XmlException {
        // A node with any other local name is rejected, with tagNames[1] as the message.
        if (!node.getLocalName().equals(tagNames[0]))
            throw new XmlException(tagNames[1]);
        OCSPResponseStatus obj = new OCSPResponseStatus();
        obj.setNode(node);
        // Only the first child is read, so text split over several nodes keeps just the first
        // piece; with no child at all the value becomes the empty string.
        Node valueNode = node.getChildNodes().item(0);
        if (valueNode != null)
            obj.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
        else
            obj.setValue("");
        return obj;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(tagNames[2], indent, encoding);
    }

    // Decodes the packed tag names from a length-prefixed block.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = 18;
        int offset = -1;
        int key = 116;
        // Reads parts of partLength chars, XORing each char with key combined with a value chosen
        // by pos % 7. After each part, the char at offset gives the next length, and the loop
        // stops when the block runs out.
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^
                        (pos % 7 == 0 ? 116 :
                                pos % 7 == 1 ? 64 :
                                        pos % 7 == 2 ? 26 :
                                                pos % 7 == 3 ? 20 :
                                                        pos % 7 == 4 ? 10 :
                                                                pos % 7 == 5 ? 112 : 107)));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        tagNames = decoded;
        ELEMENT_NAME = tagNames[0];
    }
}
