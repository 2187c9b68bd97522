/*
 * Wraps one text value taken from an XML element and writes it back as bytes using the inherited
 * toBytes. fromNode checks a DOM node's local name against a private names table, stores the node
 * and uses its first child's value as the element's value. The static block fills that table once
 * at class load by XOR-decoding slices of a source string, and tagName is taken from it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class BinaryLink extends XmlValueElement {
    public static final String tagName;
    private static final String[] names;

    /**
     * Serializes with table entry 1 as the element name; indent and encoding are passed straight
     * to toBytes.
     */
    public byte[] fetchBytes(String indent, String encoding) {
        return toBytes(names[1], indent, encoding);
    }

    public BinaryLink(String value) {
        this.value = value;
    }

    public BinaryLink() {
    }

    /**
     * Only the first child is read, so text split across several child nodes keeps just its first
     * part; a node named other than tagName raises XmlException.
     */
    public static BinaryLink fromNode(Node node) throws XmlException {
        if (node.getLocalName().equals(names[2])) {
            BinaryLink result = new BinaryLink();
            result.setNode(node);
            Node target = node.getChildNodes().item(0);
            if (target != null) {
                result.setValue(XmlSerializer.passThrough(target.getNodeValue()));
            } else {
                result.setValue("");
            }
            return result;
        } else {
            throw new XmlException(names[0]);
        }
    }

    // Decodes the obfuscated string table.
    static {
        String t = "";
        int l = t.length();
        int i = 0;
        String[] r = new String[3];
        char s = '$';
        int a = -1;
        if (l > 0) do {
            a += 1;
            // The first slice's length is the initial s ('$', 36 chars); each later slice is
            // preceded by one char holding its length, which a += 1 skips.
            char[] d = t.substring(a, a + s).toCharArray();
            for (int j = 0, k = d.length; k > j; ++j) {
                char b = d[j];
                int i1;
                switch (j % 7) {
                    case 0:  i1 = 56; break;
                    case 1:  i1 = 96; break;
                    case 2:  i1 = 90; break;
                    case 3:  i1 = 73; break;
                    case 4:  i1 = 57; break;
                    case 5:  i1 = 23; break;
                    default: i1 = 61; break;
                }
                // The key cycles with j mod 7; for j = 0 it is 102 ^ 56 = 94.
                d[j] = (char) (b ^ (102 ^ i1));
            }
            r[i++] = (new String(d)).intern();
            a += s;
            if (l > a) {
                s = t.charAt(a);
            } else {
                break;
            }
        } while (true);
        names = r;
        tagName = names[2];
    }
}
