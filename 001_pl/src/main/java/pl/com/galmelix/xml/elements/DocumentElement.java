/*
 * Represents an XML element with one Section2 child and one ContentList child. fromNode reads it
 * from a DOM node by matching each direct child's local name against the static string table and
 * handing the match to that child type's fromNode with the same offset. serialize writes the
 * element back: an opening tag, the Section2 bytes, the ContentList bytes, then a closing tag
 * named TAG. The static initializer must fill the string table before TAG or either method can use
 * it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class DocumentElement extends BaseXmlNode {

    public static final String TAG;

    protected Section2 first = null;
    protected ContentList second = null;

    /**
     * Index 0 names the opening tag in serialize, index 1 is TAG, and indexes 2 and 3 are the
     * child local names that fromNode matches.
     */
    private final static String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int pos = -1;
        int base = 43;
        boolean lastBlock = false;
        // Each pass reads chunkLength chars starting after pos and XORs each char with base ^ key,
        // where key cycles through seven values by index; for example, the char at index 8 has k %
        // 7 = 1 and so uses key 58.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 122;
                        break;
                    case 4:
                        key = 119;
                        break;
                    case 5:
                        key = 15;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (base ^ key));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char just after a chunk holds the next chunk's length; once the packed text runs
            // out, a second pass begins with new text, length and base, and lastBlock ends the
            // loop after it.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            pos = -1;
            base = 51;
            lastBlock = true;
        }
        strings = decoded;
        TAG = strings[1];
    }

    public ContentList getSecond() {
        return second;
    }

    public void setSecond(ContentList second) {
        this.second = second;
    }

    public Section2 getFirst() {
        return first;
    }

    public void setFirst(Section2 first) {
        this.first = first;
    }

    /**
     * Both first and second are dereferenced, so both must be set before calling; the prefix and
     * indent go to them unchanged.
     */
    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter xw = new XmlWriter(indent, encoding);
        xw.writeIndentedValue(prefix + strings[0], ready);
        xw.writeRawBytes(first.serialize(prefix, indent + "", encoding));
        xw.writeRawBytes(second.serialize(prefix, indent + "", encoding));
        xw.writeTag(prefix + TAG);
        return xw.toByteArray();
    }

    public static DocumentElement fromNode(Node node, int offset) throws XmlException {

        DocumentElement res = new DocumentElement();
        res.setNode(node);
        int[] flags = Flags.current();
        res.setIndex(offset);

        NodeList children = node.getChildNodes();

        // Each child is tested against both names; a later child with the same name replaces the
        // earlier one, and nodes with no local name, such as text nodes, are skipped.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getLocalName() == null)
                continue;
            if (child.getLocalName().equals(strings[3])) {
                res.setFirst(Section2.fromNode(child, offset));
            }
            if (child.getLocalName().equals(strings[2])) {
                res.setSecond(ContentList.fromNode(child, offset));
            }
        }

        return res;
    }

}
