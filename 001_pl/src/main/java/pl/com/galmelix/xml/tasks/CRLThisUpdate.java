/*
 * Holds the text value of one XML element. encodeXML serializes that value under the element name
 * in strings[1] through the inherited toBytes. decode checks a DOM node's local name against
 * strings[0], keeps the node, and reads the value from the node's first child. The static block
 * must fill the strings table before TYPE_NAME or either method reads it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class CRLThisUpdate extends XmlValueElement {

    private static final String[] strings;

    // Decodes the string constants: each chunk is XOR-ed with a 7-step key
    static {
        final String[] decoded = new String[3];
        int count = 0;
        final String encoded = "";
        final int encodedLength = encoded.length();
        // The first chunk's length is fixed here; each later chunk's length is the char just after
        // the previous chunk, which the loop reads and then skips.
        char chunkLength = '\r';
        int pos = -1;
        while (encodedLength > 0) {
            ++pos;
            final char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 54;
                        break;
                    case 4:
                        key = 92;
                        break;
                    case 5:
                        key = 126;
                        break;
                    default:
                        key = 10;
                        break;
                }
                // Each key is XOR-ed with 18 before use: for k = 8, k % 7 = 1 gives key 108, and
                // 18 ^ 108 = 126.
                chars[k] = (char) (chars[k] ^ (18 ^ key));
                ++k;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public static final String TYPE_NAME;

    static {
        // This works only because static initializers run in source order, so strings is already
        // assigned.
        TYPE_NAME = CRLThisUpdate.strings[1];
    }

    public CRLThisUpdate() {
    }

    public CRLThisUpdate(final String value) {
        this.value = value;
    }

    public byte[] encodeXML(final String indent, final String encoding) {
        return this.toBytes(CRLThisUpdate.strings[1], indent, encoding);
    }

    public static CRLThisUpdate decode(final Node node) throws XmlException {
        final boolean b = DataObject.getInitialized();
        if (!node.getLocalName().equals(CRLThisUpdate.strings[0])) {
            throw new XmlException(CRLThisUpdate.strings[2]);
        }
        final CRLThisUpdate crlThisUpdate = new CRLThisUpdate();
        crlThisUpdate.setNode(node);
        // The first child is null for an empty element, and the value then becomes an empty
        // string.
        final Node item = node.getChildNodes().item(0);
        // A false result from DataObject.getInitialized() also yields an empty value, even when a
        // child exists.
        if (b && item != null) {
            crlThisUpdate.setValue(XmlSerializer.passThrough(item.getNodeValue()));
            return crlThisUpdate;
        }
        crlThisUpdate.setValue("");
        return crlThisUpdate;
    }
}
