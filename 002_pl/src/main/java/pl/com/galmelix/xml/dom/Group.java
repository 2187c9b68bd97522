/*
 * Group reads a DOM element into a link and an optional item, and serializes them back to XML
 * bytes. parse sorts each child by comparing its local name with entries of labels, and delegates
 * to Item.parse or Link.parse. serialize writes the opening value, the link, the item and
 * groupCloseTag in that order, with the last two gated by Config.isEnabled().
 */
package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends XmlBase {

    private Item item = null;
    private Link link = null;

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * The opening value is labels[2] with the active state, and every child's bytes come from its
     * own serialize with the same prefix and encoding.
     */
    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        boolean enabled = Config.isEnabled();

        writer.writeIndentedValue(prefix + Group.labels[2], active);

        // link is serialized without a null check, so a group needs its link set first.
        writer.writeRawBytes(link.serialize(prefix, indent + "", encoding));

        // The closing tag sits inside this branch, so when the flag is clear the output has an
        // opening value and link but no groupCloseTag.
        if (enabled) {
            if (item != null) {
                writer.writeRawBytes(item.serialize(prefix, indent + "", encoding));
            }

            writer.writeTag(prefix + Group.groupCloseTag);
        }

        return writer.toByteArray();
    }

    /**
     * The same lenght value is stored through setIndex and passed to each child parse.
     */
    public static Group parse(final Node node, final int lenght) throws XmlException {
        Group group = new Group();
        boolean enabled = Config.isEnabled();
        group.setNode(node);
        group.setIndex(lenght);

        NodeList nodeList = node.getChildNodes();

        int i = 0;

        while (i < nodeList.getLength()) {
            String nodeName = nodeList.item(i).getLocalName();

            // With the flag set, non-element children (null local name) are skipped. A child named
            // labels[1] becomes the item and one named labels[0] becomes the link; if a name
            // repeats, the last such child wins.
            if (!enabled || nodeName != null) {
                if (enabled) {
                    nodeName = nodeList.item(i).getLocalName();
                }

                boolean matches = nodeName.equals(Group.labels[1]);

                if (enabled) {
                    if (matches) {
                        group.setItem(Item.parse(nodeList.item(i), lenght));
                    }
                    matches = nodeList.item(i).getLocalName().equals(Group.labels[0]);
                }

                if (matches) {
                    group.setLink(Link.parse(nodeList.item(i), lenght));
                }
            }

            i++;
            // With the flag cleared only the first child is examined.
            if (!enabled) {
                break;
            }
        }

        return group;
    }

    /**
     * groupCloseTag is labels[3], taken from the table once the static block has filled it.
     */
    public static final String groupCloseTag;

    private static final String[] labels;

    // Decodes the string table.
    static {
        String[] pieces = new String[4];
        int count = 0;
        String data = "";
        int dataLen = data.length();
        int chunkLen = 14;
        int pos = -1;
        int key = 82;
        boolean second = false;
        // Each chunk of chunkLen chars is XOR-ed char by char with key ^ mask and interned into
        // pieces. The char right after a chunk gives the next chunk's length, so with a first
        // length of 14 the next length is read at index 14 and the next chunk starts at 15.
        while (dataLen > 0) {
            pos++;
            char[] str2char = data.substring(pos, pos + chunkLen).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                str2char[j] = (char) (str2char[j] ^ (key ^ mask));
                j++;
            } while (j < str2char.length);
            pieces[count++] = new String(str2char).intern();
            pos += chunkLen;
            if (pos < dataLen) {
                chunkLen = data.charAt(pos);
                continue;
            }
            // A second data string with its own start length and key is decoded once. The loop
            // stops after that string is used up.
            if (second) {
                break;
            }
            data = "";
            dataLen = data.length();
            chunkLen = 7;
            pos = -1;
            key = 26;
            second = true;
        }
        labels = pieces;
        groupCloseTag = Group.labels[3];
    }
}
