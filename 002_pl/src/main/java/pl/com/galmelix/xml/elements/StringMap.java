/*
 * Builds a string-to-string map from a DOM element. parse checks the root's local name against a
 * table entry. It then turns each direct element child whose local name matches another entry into
 * an Attribute through Attribute.parse and stores that attribute's name and value. The static
 * table and ROOT_NAME are filled when the class loads. A root with the wrong name raises
 * XmlException, built from another table entry.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class StringMap extends XmlBase {
    /**
     * HashMap keeps no iteration order, so the order of the children in the XML is lost once they
     * are stored.
     */
    private HashMap<String, String> entries = new HashMap();

    public static final String ROOT_NAME;
    private static final String[] tagNames;

    public HashMap<String,String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String,String> entries) {
        this.entries = entries;
    }

    public static StringMap parse(Node rootNode) throws Exception {
        StringMap out = new StringMap();

        String expectedClassName = tagNames[0];
        String rootName = rootNode.getLocalName();

        // Only the local name is compared, so a namespace prefix does not affect the match.
        if (rootName.equals(expectedClassName)) {
            HashMap<String,String> map = new HashMap<String, String>();

            NodeList childNodes = rootNode.getChildNodes();

            String childName = tagNames[1];

            for (int i=0; i<childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);

                String childNodeName = childNode.getLocalName();
                if (childNodeName == null) continue; // skip non-element nodes
                // Children with other element names are ignored without error.
                if (childNodeName.equals(childName)) {
                    Attribute child = Attribute.parse(childNode);
                    // HashMap.put replaces the old value, so a repeated name keeps only the value
                    // of the last matching child.
                    map.put(child.getName(), child.getValue());
                }
            }

            out.setEntries(map);
            return out;
        } else {
            throw new XmlException(tagNames[3]);
        }
    }

    // decode the string table
    static {
        // Both passes together may produce at most four chunks, one per slot.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\f';
        int pos = -1;
        int key = 56;
        boolean secondPart = false;
        while (dataLength > 0) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                // The XOR value depends on j % 7; for example, in the first pass at j % 7 == 0,
                // key 56 ^ mask 76 gives 116.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // This lands pos on the char after the chunk, which holds the next chunk's length.
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            // pos restarts at -1 so that the pos++ at the loop top lands on index 0 of the second
            // pass's data.
            pos = -1;
            key = 19;
            secondPart = true;
        }
        tagNames = decoded;
        // ROOT_NAME is assigned only after decoding ends, because it reads from the finished
        // table.
        ROOT_NAME = tagNames[2];
    }
}
