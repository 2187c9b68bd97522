/*
 * Maps one XML element to an Item2 holding an optional attribute value and an optional Detail
 * child. parse fills the object from a DOM node and hands matching child elements to Detail.parse.
 * serialize writes the opening tag, the attribute, the Detail's serialized bytes and the closing
 * tag. Tag and attribute names come from the tagNames table, built once by the static initializer.
 */
package pl.com.galmelix.xml.dom;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item2 extends XmlBase {
    private String value = null;
    private Detail detail = null;

    public Item2() {
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The opening tag is tagPrefix plus tagNames[0] and the closing tag is tagPrefix plus
     * tagNames[4]. The attribute and blank line are written only when Config.isEnabled() returns
     * true, while detail and the closing tag are written either way.
     */
    public byte[] serialize(String tagPrefix, String indent, String encoding) {
        boolean fakeIoe = Config.isEnabled();
        XmlWriter writer = new XmlWriter(indent, encoding);
        String prefix = tagPrefix + tagNames[0];
        writer.writeIndented(prefix);
        if (fakeIoe) {
            if (value != null) {
                writer.writeAttribute(tagNames[3], value);
            }
            writer.writeBlankLine(active);
            if (!fakeIoe) {
                return writer.toByteArray();
            }
        }
        // A null detail produces no nested element, so the closing tag follows the opening part
        // directly.
        if (detail != null) {
            writer.writeRawBytes(detail.serialize(tagPrefix, indent + "", encoding));
        }
        String suffix = tagPrefix + tagNames[4];
        writer.writeTag(suffix);
        return writer.toByteArray();
    }

    public static Item2 parse(Node chunk, int inStream) throws XmlException {
        Item2 item = new Item2();
        item.setNode(chunk);
        boolean fakeIoe = Config.isEnabled();
        // inStream becomes the object's index and is passed unchanged to Detail.parse.
        item.setIndex(inStream);
        NamedNodeMap attrs = chunk.getAttributes();
        Node nValue = attrs.getNamedItem(tagNames[1]);
        // The attribute is consulted only when Config.isEnabled() returns true; otherwise value
        // stays null.
        if (fakeIoe && nValue != null) {
            item.setValue(attrs.getNamedItem(tagNames[3]).getNodeValue());
        }
        NodeList nn = fakeIoe ? chunk.getChildNodes() : nValue.getChildNodes();
        for (int i = 0; i < nn.getLength(); i++) {
            String localName = nn.item(i).getLocalName();
            // Text and comment nodes have a null local name in DOM and are skipped.
            if (fakeIoe && localName == null) {
                continue;
            }
            if (localName.equals(tagNames[2])) {
                // When the flag is true the loop does not stop on a match, so with several
                // children named tagNames[2] the last one parsed is kept.
                item.setDetail(Detail.parse(nn.item(i), inStream));
            }
            if (!fakeIoe) break;
        }
        return item;
    }

    public static final String suffix;
    private static final String[] tagNames;

    static {
        // Decodes the tag names from two blocks of length-prefixed, XOR-masked segments
        String[] names = new String[5];
        // count indexes names, giving one interned string per decoded segment in order, so the
        // blocks may hold at most five segments.
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int segmentLength = 25;
        int key = 24;
        boolean lastBlock = false;
        int pos = -1;
        while (blockLength > 0) {
            pos++;
            char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0: mask = 65; break;
                case 1: mask = 55; break;
                case 2: mask = 59; break;
                case 3: mask = 41; break;
                case 4: mask = 120; break;
                case 5: mask = 82; break;
                default: mask = 59; break;
                }
                // Each char is XORed with key ^ mask, where the mask is picked by index % 7. The
                // first char of the first block uses 24 ^ 65 = 89.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blockLength) {
                // The char after each segment gives the next segment's length, and the pos++ at
                // the top of the loop then steps past it.
                segmentLength = block.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block starts with initial length 2 and key 7. lastBlock makes the loop
            // break once this block is used up.
            block = "";
            blockLength = block.length();
            segmentLength = 2;
            key = 7;
            pos = -1;
            lastBlock = true;
        }
        tagNames = names;
        // suffix is the closing-tag name that serialize writes.
        suffix = tagNames[4];
    }
}
