/*
 * Reads an encrypted-data element from a DOM node into an EncryptedData object and writes it back
 * as XML bytes through the inherited encodeXML. The static block fills the string table once,
 * before decode or encodeXML can use it. decode then walks the node's children and hands the first
 * child with a recognised local name to either URI.decode or Base64Binary.decode, storing the
 * result on the object.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EncryptedData extends DataObject {

    public static final String elementName;

    private static final String[] STRINGS;

    static {
        final String[] strings = new String[5];
        // The returned count is the first free slot, so the second call appends its entries after
        // the first call's.
        final int count = decodeStrings("", 12, 20, strings, 0);
        decodeStrings("", 13, 72, strings, count);
        STRINGS = strings;
        elementName = STRINGS[2];
    }

    /**
     * Unpacks XOR-masked strings into {@code out}, starting at {@code index}.
     * The first chunk has the given length, every later chunk is preceded by its length.
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int index) {
        // The seven-entry mask is cycled by position (k % 7) and combined with the per-call key,
        // so each character's XOR value depends on both.
        final int[] mask = {25, 104, 5, 72, 12, 79, 75};
        int length = firstLength;
        int pos = 0;
        while (data.length() > 0) {
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
                k++;
            } while (k < chars.length);
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
                return index;
            length = data.charAt(pos);
            pos++;
        }
        return index;
    }

    public EncryptedData() {

    }

    public byte[] encodeXML(String indent, String encoding) {
        return encodeXML(STRINGS[3], indent, encoding);
    }

    public static EncryptedData decode(Node node) throws XmlException {
        final EncryptedData obj = new EncryptedData();
        obj.setNode(node);
        // The child scan runs only when this flag is true; otherwise the object keeps no URI or
        // Base64Binary.
        final boolean dbg = DataObject.getInitialized();
        final NodeList nodeList = node.getChildNodes();
        int i = 0;
        // only the first matching child is read
        while ((i < nodeList.getLength()) && (dbg)) {
            final String localName = nodeList.item(i).getLocalName();
            if (localName != null) {
                if (localName.equals(STRINGS[4])) {
                    obj.setURI(URI.decode(nodeList.item(i)));
                    break;
                }
                if (localName.equals(STRINGS[0])) {
                    obj.setBase64Binary(Base64Binary.decode(nodeList.item(i)));
                    break;
                }
            }
            ++i;
        }
        // This check runs after the scan, so a node with no children fails, while a node whose
        // children match neither name still returns an object with neither field set.
        if (nodeList.getLength() == 0)
            throw new XmlException(STRINGS[1]);
        return obj;
    }
}
