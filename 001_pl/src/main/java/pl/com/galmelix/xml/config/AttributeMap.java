/*
 * Parses a DOM element into a map of name and value pairs, built from the matching child elements
 * through Attribute.parse. The names to match come from lookupNames, which the static initializer
 * fills. Index 0 is the expected element, index 3 the child element, and index 2 the message used
 * when the element name does not match. Index 1 is exposed as ENTRY_NAME.
 */
package pl.com.galmelix.xml.config;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Attribute;

public class AttributeMap extends BaseXmlNode {
    private HashMap<String, String> attributes = new HashMap<>();
    public static final String ENTRY_NAME;

    /**
     * Returns the live map, so changes made by callers show up in this object.
     */
    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public static AttributeMap parse(Node node) throws Exception {
        AttributeMap result = new AttributeMap();

        if (node.getLocalName().equals(lookupNames[0])) {
            HashMap<String, String> attributes = new HashMap<>();

            NodeList nodes = node.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i) {
                Node child = nodes.item(i);

                // Text, comment and whitespace nodes have a null local name, so they are skipped
                // here along with any child element that does not match.
                if (child.getLocalName() != null && child.getLocalName().equals(lookupNames[3])) {
                    Attribute a = Attribute.parse(child);

                    // On a duplicate name the later child wins, because HashMap.put replaces the
                    // earlier value.
                    attributes.put(a.getName(), a.getValue());
                }
            }

            // A matching element with no matching children still sets an empty map.
            result.setAttributes(attributes);
        } else {
            throw new XmlException(lookupNames[2]);
        }

        return result;
    }

    private static final String[] lookupNames;

    // Decodes the element names: each chunk is prefixed by its length and XOR-masked.
    static {
        String[] names = new String[4];
        int count = 0;
        String values = "";
        int length = "".length();
        char chunkSize = '\f';
        int offset = -1;
        int key = 0x07;
        boolean lastPart = false;

        while (length > 0) {
            offset++;
            char[] chars = values.substring(offset, offset + chunkSize).toCharArray();

            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 0x10;
                        break;
                    case 1:
                        mask = 0x28;
                        break;
                    case 2:
                        mask = 0x0b;
                        break;
                    case 3:
                        mask = 0x44;
                        break;
                    case 4:
                        mask = 0x05;
                        break;
                    case 5:
                        mask = 0x12;
                        break;
                    default:
                        mask = 0x75;
                        break;
                }
                // Each char is XORed with key ^ mask, and the mask cycles through seven values by
                // index % 7, so index 8 uses the case 1 mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            names[count++] = new String(chars).intern();

            // The char after a chunk gives the length of the next chunk, and the offset++ at the
            // top of the loop steps past it.
            if ((offset += chunkSize) < length) {
                chunkSize = values.charAt(offset);
                continue;
            }

            // After the second source has been read the loop stops; otherwise the state is reset
            // for the second source with its own key and first length.
            if (lastPart)
                break;

            values = "";
            length = "".length();
            chunkSize = ')';
            offset = -1;
            key = 0x4b;
            lastPart = true;
        }

        lookupNames = names;
        // ENTRY_NAME is assigned only after lookupNames has been filled.
        ENTRY_NAME = lookupNames[1];
    }


}
