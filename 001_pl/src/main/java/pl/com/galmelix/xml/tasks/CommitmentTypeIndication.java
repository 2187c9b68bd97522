/*
 * Wraps a single text-valued element. decode rejects a node whose local name differs from
 * elementName, then stores the first child's node value after XmlSerializer.passThrough. encodeXML
 * hands the stored value to the inherited toBytes under a table entry name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class CommitmentTypeIndication extends XmlValueElement {

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(strings[1], indent, encoding);
    }
    public static CommitmentTypeIndication decode(Node node)
            throws XmlException {
        if (!node.getLocalName().equals(elementName)) {
            throw new XmlException(strings[2]);
        }
        CommitmentTypeIndication ret = new CommitmentTypeIndication();
        ret.setNode(node);

        // Only the first child is read. item(0) returns null when there are no children, and if a
        // comment comes first, its value is the one taken.
        Node textNode = node.getChildNodes().item(0);
        if (textNode != null) {
            ret.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
        } else {
            // An empty element stores an empty string rather than leaving the value unset.
            ret.setValue("");
        }
        return ret;
    }

    private static final String[] strings;

    /**
     * Public so that callers can match child element names before calling decode.
     */
    public static final String elementName;

    // Decodes the string table: length-prefixed chunks XOR-ed with a key and
    // a rotating seven-entry mask.
    static {
        String str, str2 = "";
        int ptr = -1, len = str2.length();
        int modulus = 24, off = 0x24;
        String[] decrypted = new String[3];
        int idx = 0;

        while (str2.length() > 0) {
            ptr++;
            str = str2.substring(ptr, ptr + modulus);
            char[] chars = str.toCharArray();
            int chary = 0;
            do {
                chars[chary] = (char) (chars[chary] ^ (off ^ (chary % 7 == 0 ? 0x73 : chary % 7 == 1 ? 0x4b : chary % 7 == 2 ? 0x02 : chary % 7 == 3 ? 0x52 : chary % 7 == 4 ? 0x4c : chary % 7 == 5 ? 0x55 : 0x10)));
                chary++;
            } while (chary < chars.length);
            str = new String(chars).intern();
            decrypted[idx++] = str;
            ptr += modulus;
            if (ptr < len) {
                modulus = str2.charAt(ptr);
            } else {
                break;
            }
        }
        strings = decrypted;
        elementName = strings[0];
    }
}
