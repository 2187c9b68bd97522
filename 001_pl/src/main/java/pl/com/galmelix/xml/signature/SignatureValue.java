/*
 * Models a single XML signature-value element whose text content is its value. The static block
 * fills a small name table, which supplies the element name for `build` and both the expected
 * local name and the error message for `parse`. `parse` accepts a DOM node only when its local
 * name matches, then stores that node along with its first child's text, passed through
 * `XmlSerializer.passThrough`.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SignatureValue extends XmlValueElement {
    
    private static final String[] NAMES;
    public static final String TYPE_NAME;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String s = "";
        int l = s.length();
        int step = 41;
        int i = 0;
        // Seven-entry mask, cycled by character position, so position 8 uses mask[1] and the key
        // 95 ^ 34 = 125.
        int[] mask = { 53, 34, 8, 54, 11, 26, 64 };
        while (l > 0) {
            // Only the first chunk has a fixed length of 41; the loop ends once `i` reaches the
            // end of the string.
            char[] chars = s.substring(i, i + step).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (95 ^ mask[k % 7]));
            }
            decoded[count++] = new String(chars).intern();
            i += step;
            if (i >= l) {
                break;
            }
            // every further chunk is preceded by its length
            step = s.charAt(i);
            i++;
        }
        NAMES = decoded;
        TYPE_NAME = NAMES[2];
    }
    
    public byte[] build(String indent, String encoding) {
        return toBytes(NAMES[2], indent, encoding);
    }

    public static SignatureValue parse(Node node) throws XmlException {
        SignatureValue a = null;
        if (node.getLocalName().equals(NAMES[1])) {
            a = new SignatureValue();
        } else {
            throw new XmlException(NAMES[0]);
        }
        a.setNode(node);
        // Expects the node to have at least one child node, since only `item(0)` is read for the
        // value.
        a.setValue(XmlSerializer.passThrough(node.getChildNodes()
            .item(0).getNodeValue()));
        return a;
    }
    
}
