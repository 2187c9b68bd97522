/*
 * Frame2 reads a DOM element into a border, an optional fill and an optional text child, and
 * writes them back out as XML bytes. parse matches each child's local name against entries of
 * captions and hands the child to that type's own parse; serialize joins the children's bytes
 * between an opening value and closeTag. Both methods branch on the Config flags.
 */
package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Frame2 extends FrameBase {
    @Override
    public Details getFill() { return fill; }
    @Override
    public void setFill(Details s) { fill = s; }
    @Override
    public GroupElement getText() { return text; }
    @Override
    public void setText(GroupElement r) { text = r; }
    @Override
    public Border getBorder() { return border; }
    @Override
    public void setBorder(Border b) { border = b; }
    private Border border = null;
    private Details fill = null;
    private GroupElement text = null;

    /**
     * The output order is fixed: the opening value named by captions[0] with the active state,
     * then border, fill and text, then the closing tag.
     */
    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(prefix + captions[0], active);
        boolean enabled = Config.isEnabled();

        // border has no null check here, so a frame must have a border before it is serialized.
        writer.writeRawBytes(border.serialize(prefix, indent + "", encoding));

        // Fill is written only when Config.isEnabled() is true and a fill is set; text depends
        // only on being set.
        if (enabled) {
            if (fill != null) {
                writer.writeRawBytes(fill.serialize(prefix, indent + "", encoding));
            }
        }

        if (text != null) {
            writer.writeRawBytes(text.toBytes(prefix, indent + "", encoding));
        }

        writer.writeTag(prefix + closeTag);

        return writer.toByteArray();
    }

    /**
     * lenght goes both to setIndex and to every child parse, so the whole subtree records the same
     * index.
     */
    public static Frame2 parse(final Node node, final int lenght) throws XmlException {
        Frame2 frame = new Frame2();
        boolean disabled = Config.isDisabled();
        frame.setNode(node);

        frame.setIndex(lenght);

        NodeList nodeList = node.getChildNodes();
        int i = 0;

        while (i < nodeList.getLength()) {
            String nodeName = nodeList.item(i).getLocalName();

            // With the flag clear, children whose local name is null, such as text and comment
            // nodes, are skipped. Each element is tested against all three captions, and a later
            // child with the same name overwrites the earlier one.
            if (disabled || nodeName != null) {
                if (!disabled) {
                    nodeName = nodeList.item(i).getLocalName();
                }

                boolean matches = nodeName.equals(captions[1]);

                if (!disabled) {
                    if (matches) {
                        frame.setBorder(Border.parse(nodeList.item(i), lenght));
                    }
                    matches = nodeList.item(i).getLocalName().equals(captions[3]);

                    if (matches) {
                        frame.setFill(Details.parse(nodeList.item(i), lenght));
                    }
                    matches = nodeList.item(i).getLocalName().equals(captions[4]);
                }

                if (matches) {
                    frame.setText(GroupElement.parse(nodeList.item(i), lenght));
                }
            }

            i++;
            // With the flag set only the first child is examined.
            if (disabled) {
                break;
            }
        }
        return frame;
    }

    /**
     * captions[2] is the closing tag; captions[0] names the opening value and captions[1], [3] and
     * [4] the border, fill and text children.
     */
    public static final String closeTag;
    private static final String[] captions;
    // Decodes the string table.
    static {
        String[] pieces = new String[5];
        int count = 0;
        String data = "";
        int dataLen = data.length();
        int chunkLen = 16;
        int pos = -1;
        int key = 37;
        boolean second = false;
        // pos starts at -1, so the first chunk is read from index 0. After a 16-char chunk, pos is
        // 16, the char there gives the next length, and the next chunk starts at 17.
        while (dataLen > 0) {
            pos++;
            char[] str2char = data.substring(pos, pos + chunkLen).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every seven chars, so char 8 uses the same mask as char 1.
                switch (j % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 96;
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
            // When the first data string runs out, the loop restarts once on a second string with
            // its own length and key. Running out again ends the loop.
            if (second) {
                break;
            }
            data = "";
            dataLen = data.length();
            chunkLen = 11;
            pos = -1;
            key = 36;
            second = true;
        }
        captions = pieces;
        closeTag = Frame2.captions[2];
    }
}
