/*
 * Represents a single text-valued XML element. The static block decodes three length-prefixed
 * entries with key 9. TAG takes strings[0] and is used by toBytes for output. parse accepts only
 * nodes whose local name equals strings[1], rejects others with strings[2], and stores the first
 * child's text after XmlSerializer.passThrough.
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class NameElement extends XmlValueElement {

    public static final String TAG;
    private static final String[] strings = new String[3];

    static {
        // entries are packed back to back, each prefixed by its length
        String stringFile = "";
        int _strC = 0;
        final int l = stringFile.length();
        // c is the first entry's length. Example: with 23 the first entry covers chars 0 to 22,
        // char 23 is the next length, and the second entry starts at 24.
        char c = 23;
        int si = -1;
        while (l > 0) {
            si++;
            // Each entry takes the next slot; a fourth entry would overrun the three-slot array.
            strings[_strC++] = decodeString(stringFile.substring(si, si + c), 9);
            if ((si += c) >= l)
                break;
            c = stringFile.charAt(si);
        }
        TAG = strings[0];

    }

    /**
     * Each char is XORed with key XOR a mask cycling through seven values by position. chars[0] is
     * read unconditionally, so an empty chunk would throw.
     */
    private static String decodeString(String chunk, int key) {
        final char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            final int mask;
            switch (pos % 7) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    @Override
    public byte[] toBytes(String prefix, String indent, String encoding) {
        return toBytesJoined(prefix, TAG, indent, encoding);
    }

    public static NameElement parse(Node node, int index) throws XmlException {
        final String[] _i = TitleNode.getStrings();
        if (node.getLocalName().equals(strings[1])) {
            NameElement ent = new NameElement();
            ent.setNode(node);
            ent.setIndex(index);

            // Absent child or null node value leaves val as the empty string set just above.
            final Node value = node.getChildNodes().item(0);
            String val = "";
            do {
                // A non-null TitleNode.getStrings() result returns the element before setValue
                // runs, so its value stays unset.
                if (null != _i)
                    return ent;
                if (null == value || null == value.getNodeValue())
                    break;
                val = XmlSerializer.passThrough(value.getNodeValue());
            } while (false);
            ent.setValue(val);
            return ent;
        } else throw new XmlException(strings[2]);
    }

}
