/*
 * Turns a DOM element into a TextNode holding its text content. It checks the element's local name
 * against a table entry and throws XmlException otherwise.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

public class TextNode {

    public static final String TAG;

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public static TextNode parse(Node node) throws Exception {
        // Both the node and its local name must be non-null; otherwise this comparison throws
        // NullPointerException instead of XmlException.
        if(!node.getLocalName().equals(NAMES[2])) {
            throw new XmlException(NAMES[1]);
        }
        TextNode e = new TextNode();
        // getTextContent joins the text of all descendants, not only direct text children.
        e.setText(node.getTextContent());
        return e;
    }

    private String text;
    private final static String[] NAMES;
    
    // Decodes the packed string table of length-prefixed XOR-ed strings
    static {
        int[] keys = {106, 66, 37, 51, 73, 11, 103};
        int _i = 0;
        String[] a = new String[3];
        String tag = "";
        int length = tag.length();
        char c = 8;
        int i = -1;
        while (length > 0) {
            char[] value = tag.substring(++i, i + c).toCharArray();
            int a2 = 0;
            do {
                // One fixed key, 11, is combined with the seven-value cycle. The table has a
                // single block with no switch to a second one.
                value[a2] ^= 11 ^ keys[a2 % 7];
                a2++;
            } while (a2 < value.length);
            a[_i++] = new String(value).intern();
            if ((i += c) < length) {
                c = tag.charAt(i);
            } else {
                break;
            }
        }
        NAMES = a;
        TAG = NAMES[0];
    }
    
}
