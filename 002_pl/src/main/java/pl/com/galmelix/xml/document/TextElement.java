/*
 * Wraps a single text value as an XML element through XmlValueElement. serialize hands the value
 * to toBytes under the name strings[0]. parse first checks the node's local name against
 * strings[1], then takes the text of its first child. Both names come from the table built in the
 * static initializer, which also sets tag.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TextElement extends XmlValueElement
{
    public static final String tag;

    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int decodedIndex = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        // Each pass XORs a chunk of chunkLength characters with 117 ^ key, with key cycling on
        // index % 7. The character after the chunk gives the next chunk's length.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // a chunk of one character or less is still decoded once
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 11;
                        break;
                    case 3:
                        key = 43;
                        break;
                    case 4:
                        key = 22;
                        break;
                    case 5:
                        key = 80;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (117 ^ key));
                index++;
            } while (index < chars.length);
            decoded[decodedIndex++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
        tag = strings[0];
    }

    public byte[] serialize(String indent, String encoding) {
        // Writes under strings[0], the same value that tag holds.
        return this.toBytes(strings[0], indent, encoding);
    }

    public static TextElement parse(Node node) throws XmlException {
        TextElement textElementInstance;

        // A node with any other local name is rejected at once with the message in strings[2],
        // before an instance is created.
        if (!node.getLocalName().equals(strings[1])) {
            throw new XmlException(strings[2]);
        }

        textElementInstance = new TextElement();
        textElementInstance.setNode(node);
        // Takes only the first child's value, so text split across several child nodes keeps just
        // its first part. A node with no children makes item(0) return null.
        textElementInstance.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
        return textElementInstance;
    }
}
