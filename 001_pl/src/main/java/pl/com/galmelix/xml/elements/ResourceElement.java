/*
 * Represents an XML element holding a LinkItem and a TextItem. fromNode walks the DOM node's
 * direct children and passes each child whose local name matches a table entry to LinkItem.parse
 * or TextItem.parse. serialize emits an opening tag, the LinkItem's XML, the TextItem's XML and a
 * closing tag named TAG, in that order. The static initializer fills the name table and TAG once,
 * at class load.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.LinkItem;
import pl.com.galmelix.xml.security.TextItem;

public class ResourceElement extends BaseXmlNode {

    public static final String TAG;

    private LinkItem primary = null;
    private TextItem secondary = null;

    /**
     * Index 1 is the opening tag name, index 2 is TAG, index 3 selects the LinkItem child and
     * index 0 selects the TextItem child.
     */
    private final static String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0010';
        int pos = -1;
        int base = 100;
        boolean lastBlock = false;
        // The mask applied to each char is base ^ key, with key picked by k % 7; at index 13, for
        // example, 13 % 7 = 6 reaches the default branch, so key 71 is used.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 2;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 98;
                        break;
                    case 4:
                        key = 19;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 71;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (base ^ key));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // Moving pos past the chunk either finds the next length char or ends the block; the
            // second block switches to another packed text and base, and lastBlock stops the loop
            // once that block is decoded.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\f';
            pos = -1;
            base = 127;
            lastBlock = true;
        }
        strings = decoded;
        TAG = strings[2];
    }

    public LinkItem getPrimary() {
        return primary;
    }

    public void setPrimary(LinkItem primary) {
        this.primary = primary;
    }

    public TextItem getSecondary() {
        return secondary;
    }

    public void setSecondary(TextItem secondary) {
        this.secondary = secondary;
    }

    /**
     * The children get the indent and encoding but not the prefix; primary and secondary are both
     * called, so both must be non-null.
     */
    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter xw = new XmlWriter(indent, encoding);
        xw.writeIndentedValue(prefix + strings[1], ready);
        xw.writeRawBytes(primary.toXml(indent + "", encoding));
        xw.writeRawBytes(secondary.toXml(indent + "", encoding));
        xw.writeTag(prefix + TAG);
        return xw.toByteArray();
    }

    public static ResourceElement fromNode(Node node, int offset) throws XmlException {

        ResourceElement res = new ResourceElement();
        int[] flags = Flags.current();
        res.setNode(node);
        res.setIndex(offset);


        NodeList children = node.getChildNodes();

        // The two name checks are independent, and a repeated child name overwrites the earlier
        // result, so the last match wins; children with a null local name, such as text or comment
        // nodes, are skipped.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getLocalName() == null)
                continue;
            if (child.getLocalName().equals(strings[3])) {
                res.setPrimary(LinkItem.parse(child));
            }
            if (child.getLocalName().equals(strings[0])) {
                res.setSecondary(TextItem.parse(child));
            }
        }

        return res;
    }

}
