/*
 * Maps one XML element to a Group2 holding an optional attribute value and a single Section2
 * child, and writes it back as bytes. parse reads the attribute and the first matching child
 * element from a DOM node, handing the child to Section2.parse. serialize emits an opening tag,
 * the attribute, the child's own serialized bytes and a closing tag. Every tag and attribute name
 * comes from the tagNames table, which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.dom;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group2 extends XmlBase {
    private String value = null;
    private Section2 child = null;

    public Group2() {
    }

    public Section2 getChild() {
        return child;
    }

    public void setChild(Section2 child) {
        this.child = child;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The opening tag is tagPrefix plus tagNames[4] and the closing tag is tagPrefix plus
     * tagNames[1]. When Config.isDisabled() returns true, only the opening tag is written.
     */
    public byte[] serialize(String tagPrefix, String indent, String encoding) {
        boolean fakeB = Config.isDisabled();
        XmlWriter w = new XmlWriter(indent, encoding);
        String prefix = tagPrefix + tagNames[4];
        w.writeIndented(prefix);
        if (!fakeB) {
            if (value != null) {
                w.writeAttribute(tagNames[3], value);
            }
            w.writeBlankLine(active);
            // child must be set before serializing on this path, because it is dereferenced
            // without a null check. Its bytes are spliced in raw with the same prefix, indent and
            // encoding.
            w.writeRawBytes(child.serialize(tagPrefix, indent + "", encoding));
            String suffix = tagPrefix + tagNames[1];
            w.writeTag(suffix);
        }

        return w.toByteArray();
    }

    public static Group2 parse(Node node, int readRemain) throws XmlException {
        Group2 g = new Group2();
        boolean fakeB = Config.isDisabled();
        g.setNode(node);
        // readRemain becomes the object's index and is passed unchanged to Section2.parse.
        g.setIndex(readRemain);
        NamedNodeMap attrs = node.getAttributes();
        Node nValue = attrs.getNamedItem(tagNames[2]);
        if (!fakeB && nValue != null) {
            g.setValue(attrs.getNamedItem(tagNames[3]).getNodeValue());
        }
        NodeList nn = fakeB ? nValue.getChildNodes() : node.getChildNodes();
        for (int i = 0; i < nn.getLength(); i++) {
            String localName = nn.item(i).getLocalName();
            // Text and comment nodes have a null local name in DOM and are skipped here.
            if (!fakeB && localName == null) {
                continue;
            }
            if (localName.equals(tagNames[0])) {
                Section2 s = Section2.parse(nn.item(i), readRemain);
                g.setChild(s);
                // Only the first child named tagNames[0] is parsed; any later ones are ignored.
                if (!fakeB) break;
            }
            if (fakeB) break;
        }
        return g;
    }

    public static final String suffix;
    private static final String[] tagNames;

    static {
        // Decodes the tag names from two blocks of length-prefixed, XOR-masked segments
        String[] names = new String[5];
        // The first segment's length is the initial segmentLength, and each later segment is
        // preceded by one char holding its length. With length 8, chars 0 to 7 form names[0] and
        // char 8 gives the next length.
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int segmentLength = 8;
        int key = 79;
        boolean lastBlock = false;
        int pos = -1;
        while (blockLength > 0) {
            pos++;
            char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0: mask = 39; break;
                case 1: mask = 19; break;
                case 2: mask = 113; break;
                case 3: mask = 96; break;
                case 4: mask = 24; break;
                case 5: mask = 76; break;
                default: mask = 35; break;
                }
                // Each char is XORed with key ^ mask, with the mask cycling every seven chars; at
                // index 0 of the first block that is 79 ^ 39 = 104.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blockLength) {
                segmentLength = block.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block has its own initial length 2 and key 126. The names array needs a
            // slot for every segment of both blocks.
            block = "";
            blockLength = block.length();
            segmentLength = 2;
            key = 126;
            pos = -1;
            lastBlock = true;
        }
        tagNames = names;
        // suffix exposes the same name that serialize writes as the closing tag.
        suffix = tagNames[1];
    }
}
