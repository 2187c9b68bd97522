/*
 * Builds a DocumentList from a DOM element. parse first compares the element's local name with one
 * entry of a static name table. It then walks the direct children and passes each element child
 * whose local name matches another table entry to Document.parse, keeping the results in document
 * order. The static initializer fills the table and ROOT_NAME once, when the class loads, and
 * parse reads from that table. A root with any other name raises XmlException, built from a
 * further table entry.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class DocumentList extends XmlBase {
    /**
     * parse replaces this list as a whole through setSections, and getSections hands out the live
     * list, so changes made by a caller alter this object.
     */
    ArrayList<Document> sections = new ArrayList();

    public static final String ROOT_NAME;
    private static final String[] tagNames;

    public ArrayList<Document> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Document> sections) {
        this.sections = sections;
    }

    public static DocumentList parse(Node rootNode) throws Exception {
        DocumentList out = new DocumentList();

        String expectedClassName = tagNames[1];
        String rootName = rootNode.getLocalName();

        // Only local names are compared, so a namespace prefix on the root does not change the
        // match.
        if (rootName.equals(expectedClassName)) {
            ArrayList<Document> list = new ArrayList<Document>();

            NodeList childNodes = rootNode.getChildNodes();

            // Only direct children are checked here; elements nested deeper are left to
            // Document.parse.
            String childName = tagNames[2];

            for (int i=0; i<childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);

                String childNodeName = childNode.getLocalName();
                if (childNodeName == null) continue; // skip non-element nodes
                // Element children with other names are skipped without error, and repeated
                // matches each become their own Document, in order.
                if (childNodeName.equals(childName)) {
                    Document child = Document.parse(childNodes.item(i));
                    list.add(child);
                }
            }

            out.setSections(list);
            return out;
        } else {
            throw new XmlException(tagNames[3]);
        }
    }

    // decode the string table
    static {
        // The four slots mean both passes together may produce at most four chunks.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0018';
        int pos = -1;
        int key = 110;
        boolean secondPart = false;
        // Each chunk's length comes from the char just before it, and the second pass starts with
        // its own key and first length.
        while (dataLength > 0) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                // Char j is XORed with key ^ mask(j % 7); in the first pass, key 110 and mask 110
                // at j % 7 == 1 give 0, so those chars stay as stored.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // This moves pos onto the length char after the chunk, and the pos++ at the loop top
            // then steps past it.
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
            chunkLength = '\u0014';
            pos = -1;
            key = 83;
            secondPart = true;
        }
        tagNames = decoded;
        // ROOT_NAME is assigned only after decoding ends, because it reads from the finished
        // table.
        ROOT_NAME = tagNames[0];
    }
}
