/*
 * Wraps a DOM node as a signed-data object built on DataObject, and writes it back out as XML.
 * decode keeps the node and, only when DataObject's shared initialization flag is set, attaches
 * the first child whose local name matches a table entry as a URI. encodeXML writes the object
 * under another table entry as its element name. Both methods read the private string table, so
 * the static initializer must fill it before either runs.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EArchiwumSignedData extends DataObject {
    private static final String strings[];
    static {
        // decodes the length-prefixed string table, first block with key 75, second with key 41
        String decoded[] = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first segment only; each later length is read from the data character that
        // follows the previous segment.
        char segmentLength = 39;
        int key = 75;
        boolean secondPart = false;
        int pos = -1;
        while (dataLength > 0) {
            pos++;
            char chars[] = data.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                // The per-position mask repeats every seven characters and is combined with the
                // block key, so the same character decodes differently at different offsets.
                switch(k % 7) {
                case 0: // '\0'
                    mask = 26;
                    break;

                case 1: // '\001'
                    mask = 9;
                    break;

                case 2: // '\002'
                    mask = 25;
                    break;

                case 3: // '\003'
                    mask = 12;
                    break;

                case 4: // '\004'
                    mask = 10;
                    break;

                case 5: // '\005'
                    mask = 83;
                    break;

                default:
                    mask = 96;
                    break;
                }
                chars[k] = (char)(chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);

            // Entries enter the table in decoding order, so the indexes used below depend on the
            // order of segments across both blocks.
            decoded[count++] = (new String(chars)).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            // The second block restarts at pos -1 with its own first length and key; when it ends
            // the loop exits.
            secondPart = true;
            data = "";
            dataLength = "".length();
            segmentLength = 10;
            key = 41;
            pos = -1;
        }

        strings = decoded;
        // rootElementName can be assigned here ahead of its declaration because it is a blank
        // static final set in the initializer.
        rootElementName = strings[3];
    }

    public final static String rootElementName;

    public byte[] encodeXML(String indent, String encoding) {
        return encodeXML(strings[2], indent, encoding);
    }

    public static EArchiwumSignedData decode(Node node) throws XmlException {
        EArchiwumSignedData result = new EArchiwumSignedData();
        result.setNode(node);
        NodeList nodes = node.getChildNodes();
        // The URI lookup is skipped entirely when the shared flag is false, and the result then
        // carries no URI.
        boolean initialized = DataObject.getInitialized();
        if (initialized) {
            for (int i = 0; i < nodes.getLength(); i++) {
                // getLocalName can return null, for example for text nodes, hence the null check
                // before comparing; only the first matching child is used.
                if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(strings[1])) {
                    URI uri = URI.decode(nodes.item(i));
                    result.setURI(uri);
                    break;
                }
            }
        }

        // Checked after the scan: a node with no children at all is rejected, while a node whose
        // children include no match still yields a result.
        if (nodes.getLength() == 0)
            throw new XmlException(strings[0]);
        else
            return result;
    }

}
