/*
 * Wraps one XML element that holds a single text value. A static block first fills a three-slot
 * string table from packed, length-prefixed entries. parse checks the DOM node's local name
 * against one table entry, then runs the first child's text through XmlSerializer.passThrough and
 * stores it as the value. toBytes writes the element back under TAG through the inherited
 * toBytesJoined. parse matches strings[2] while TAG is strings[1].
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class DescriptionElement extends XmlValueElement {

    public static final String TAG;
    private static final String[] strings = new String[3];

    static {
        // entries are packed back to back, each prefixed by its length
        String stringFile = "";
        // _strC counts filled slots; the table has three, so a fourth packed entry would throw
        // ArrayIndexOutOfBoundsException.
        int _strC = 0;
        final int l = stringFile.length();
        char c = 50;
        // si starts at -1 so the first increment lands on index 0; each later increment skips the
        // length char. Example: with c = 50 the first entry spans chars 0 to 49, char 50 gives the
        // next length, and the next entry starts at 51.
        int si = -1;
        while (l > 0) {
            si++;
            strings[_strC++] = decodeString(stringFile.substring(si, si + c), 34);
            if ((si += c) >= l)
                break;
            c = stringFile.charAt(si);
        }
        TAG = strings[1];

    }

    /**
     * Each char is XORed with key XOR a mask chosen by its position mod 7. The do-while reads
     * chars[0] before testing the length, so chunk must not be empty.
     */
    private static String decodeString(String chunk, int key) {
        final char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            final int mask;
            switch (pos % 7) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 114;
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

    public static DescriptionElement parse(Node node, int index) throws XmlException {
        final String[] _i = TitleNode.getStrings();
        // A node with any other local name raises XmlException, with strings[0] as the message.
        if (node.getLocalName().equals(strings[2])) {
            DescriptionElement ent = new DescriptionElement();
            ent.setNode(node);
            ent.setIndex(index);

            // Only the first child is read, so text split across several child nodes keeps just
            // its first part.
            final Node value = node.getChildNodes().item(0);
            String val = "";
            do {
                // If TitleNode.getStrings() returns non-null, the element is returned with its
                // node and index but no value.
                if (null != _i)
                    return ent;
                if (null == value || null == value.getNodeValue())
                    break;
                val = XmlSerializer.passThrough(value.getNodeValue());
            } while (false);
            ent.setValue(val);
            return ent;
        } else throw new XmlException(strings[0]);
    }

}
