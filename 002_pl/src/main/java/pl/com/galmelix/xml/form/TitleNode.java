/*
 * Parses and serializes a TitleNode value element, and also owns the static string array that
 * ColorNode, PageNode and SizeNode read before taking text. The static block clears that array
 * first and then decodes the element and error labels, which parse and toBytes use afterwards.
 * Calling setStrings with a non-null array makes each of these parse methods return nodes without
 * the child's text until the array is set back to null.
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TitleNode extends XmlValueElement {

    /**
     * Shared switch read at the start of the parse methods; null means the child's text is read.
     */
    private static String[] strings;

    public static final String elementName;
    private static final String[] keys;

    // decodes the packed string constants
    static {
        String[] anStr1 = new String[3];

        int _index = 0;
        // Cleared before decoding so that the class starts with text reading enabled.
        setStrings(null);
        String packed = "";
        int _length = "".length();
        char chunk = '\u0012';
        int _offs = -1;
        while (_length > 0) {
            _offs++;
            char[] chars = packed.substring(_offs, _offs + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 43; break;
                    case 1: mask = 58; break;
                    case 2: mask = 10; break;
                    case 3: mask = 40; break;
                    case 4: mask = 3; break;
                    case 5: mask = 39; break;
                    default: mask = 63; break;
                }
                chars[i] = (char)(chars[i] ^ (115 ^ mask));
                i++;
            } while (i < chars.length);

            anStr1[_index++] = new String(chars).intern();
            if ((_offs += chunk) < _length) {
                chunk = packed.charAt(_offs);
                continue;
            }
            break;
        }
        keys = anStr1;
        // elementName and the name toBytes writes come from different decoded entries, keys[0] and
        // keys[1].
        elementName = keys[0];
    }

    @Override
    public byte[] toBytes(String prefix, String indent, String encoding) {
        return toBytesJoined(prefix, keys[1], indent, encoding);
    }


    public static TitleNode parse(Node node, int index) throws XmlException {
        // Read once, so a single parse call acts on one value of the switch.
        String[] s = getStrings();
        if (node.getLocalName().equals(keys[0])) {
            TitleNode nodeT = new TitleNode();
            nodeT.setNode(node);
            nodeT.setIndex(index);

            Node nodelist1 = (node.getChildNodes().item(0));
            // A non-null switch returns the node without setting its value.
            if (s != null) return nodeT;
            if (nodelist1 == null || nodelist1.getNodeValue() == null) {
               nodeT.setValue("");
            } else {
               nodeT.setValue(XmlSerializer.passThrough(nodelist1.getNodeValue()));
            }

            return nodeT;
        } 
        throw new XmlException(keys[2]);
    }


    /**
     * Stores the array as passed without copying it, so later changes to its elements are seen
     * through getStrings.
     */
    public static void setStrings(String[] s) {
        strings = s;
    }

    public static String[] getStrings() {
        return strings;
    }

}
