/*
 * Reads a single string from a DOM node into a LabelElement. When ElementFactory.getElements() is
 * null, parse stores the node's local name itself as the value. Otherwise the name must match an
 * entry of the decoded string table, and the value is the first child's node value. The static
 * initializer fills that table, and NAME exposes one entry of it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class LabelElement extends XmlBase {
    private static final String[] strings;
    public static final String NAME;
    
    // Decodes the packed string table: chunks prefixed by their length, each char xored with a rotating key.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is fixed; each later length is read from the char just
        // before that chunk.
        int chunkLength = 47;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 26;
                        break;
                    case 4:
                        key = 83;
                        break;
                    case 5:
                        key = 37;
                        break;
                    default:
                        key = 79;
                        break;
                }
                chars[pos] ^= (5 ^ key);
                pos++;
            } while (pos < chars.length);
            // Each decoded chunk fills the next slot, so the segment must hold at most three
            // chunks.
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
        // NAME is entry one, while parse compares against entry two and reports entry zero.
        NAME = strings[1];
    }
    
    /**
     * Empty until parse sets it.
     */
    private String value = "";
    
    public String getValue() {
        return this.value;
    }
    
    public void setValue(final String value) {
        this.value = value;
    }
    
    /**
     * On a name mismatch this throws XmlException. Any DOM failure is rethrown unchanged, so
     * callers see the original exception.
     */
    public static LabelElement parse(final Node node) throws Exception {
        final XmlBase[] pages = ElementFactory.getElements();
        final LabelElement labelElement = new LabelElement();
        String value;
        try {
            value = node.getLocalName();
            if (pages != null) {
                if (!value.equals(LabelElement.strings[2])) {
                    throw new XmlException(LabelElement.strings[0]);
                }
                // A node with no children gives null from item(0), so this call throws and the
                // exception leaves parse through the catch.
                value = node.getChildNodes().item(0).getNodeValue();
            }
        }
        catch (Exception ex) {
            throw unwrap(ex);
        }
        labelElement.setValue(value);
        return labelElement;
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static Exception unwrap(final Exception ex) {
        return ex;
    }
}
