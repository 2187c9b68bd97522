/*
 * Holds one XML element's text as a string value and converts it both ways: encodeXML writes it
 * under the first entry of a static string table, and decode builds an instance from a DOM node
 * whose local name matches the second entry. The static initializer fills that table once at class
 * load, so tagName and each lookup here depend on it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SMIMEForm extends XmlValueElement {

    public static final String tagName;
    private static final String[] strings;

    public byte[] encodeXML(String indent, String encoding) {
        return this.toBytes(strings[0], indent, encoding);
    }

    public SMIMEForm(String value) {
        this.value = value;
    }

    public SMIMEForm() {
    }

    /**
     * The DataObject flag is read before the name check. When it is set, or the node has no first
     * child, the value becomes an empty string instead of the child's text.
     */
    public static SMIMEForm decode(Node node) throws XmlException {
        boolean uninitialized = DataObject.isUninitialized();
        Node child;
        if (node.getLocalName().equals(strings[1])) {
            SMIMEForm form = new SMIMEForm();
            form.setNode(node);
            child = node.getChildNodes().item(0);
            if (!uninitialized && child != null) {
                form.setValue(XmlSerializer.passThrough(child.getNodeValue()));
                return form;
            }

            form.setValue("");
            return form;
        }

        // Any other local name is rejected, with the table's third entry as the message.
        throw new XmlException(strings[2]);
    }

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\t';
        int position = -1;

        // Each chunk follows its length character. Position starts at -1 with length 9, so the
        // first pass takes characters 0 to 8, moves position to 9, reads the next length there,
        // and the next pass starts at 10.
        while (length > 0) {
            ++position;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                // The key cycles through seven distinct masks by index, each combined with 38, so
                // one input character maps to different outputs at different offsets within a
                // chunk.
                chars[index] = (char) (chars[index] ^ (38 ^ mask));
                ++index;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }

        strings = decoded;
        tagName = strings[0];
    }
}
