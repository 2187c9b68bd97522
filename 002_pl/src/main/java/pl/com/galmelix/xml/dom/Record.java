/*
 * Maps one XML element to a Record with an optional attribute value and up to three optional
 * children: a Caption, a FieldsElement and a Summary. parse reads the attribute and scans the
 * child elements, dispatching each by local name to the matching type's parse. serialize writes
 * the opening tag and the attribute, then the children's bytes in the fixed order Caption,
 * FieldsElement, Summary, then the closing tag. Names come from the seven-entry tagNames table
 * built by the static initializer.
 */
package pl.com.galmelix.xml.dom;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlBase {
    private String value = null;
    private Caption detail = null;
    private FieldsElement extra = null;
    private Summary note = null;

    public Record() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Caption getDetail() {
        return detail;
    }

    public void setDetail(Caption detail) {
        this.detail = detail;
    }

    public FieldsElement getExtra() {
        return extra;
    }

    public void setExtra(FieldsElement extra) {
        this.extra = extra;
    }

    public Summary getNote() {
        return note;
    }

    public void setNote(Summary note) {
        this.note = note;
    }

    /**
     * The opening tag is tagPrefix plus tagNames[5], the closing tag is tagPrefix plus
     * tagNames[6], and the attribute name is tagNames[0]. When Config.isEnabled() returns false,
     * the attribute, blank line, Caption and FieldsElement are left out, and only a non-null
     * Summary is written between the tags.
     */
    public byte[] serialize(String tagPrefix, String indent, String encoding) {
        boolean fakeIoe = Config.isEnabled();
        XmlWriter w = new XmlWriter(indent, encoding);
        String prefix = tagPrefix + tagNames[5];
        w.writeIndented(prefix);
        if (fakeIoe) {
            if (value != null) {
                w.writeAttribute(tagNames[0], value);
            }
            w.writeBlankLine(active);
        }
        if (fakeIoe) {
            if (detail != null) {
                w.writeRawBytes(detail.serialize(tagPrefix, indent + "", encoding));
            }
        }
        if (fakeIoe) {
            if (extra != null) {
                // FieldsElement is serialized through toBytes rather than serialize, with the same
                // prefix, indent and encoding.
                w.writeRawBytes(extra.toBytes(tagPrefix, indent + "", encoding));
            }
        }
        // The Summary always goes last, after any other children, whatever the flag.
        if (note != null) {
            w.writeRawBytes(note.serialize(tagPrefix, indent + "", encoding));
        }
        String suffix = tagPrefix + tagNames[6];
        w.writeTag(suffix);
        return w.toByteArray();
    }

    public static Record parse(Node bitmap, int readBuf) throws XmlException {
        Record s = new Record();
        boolean fakeIoe = Config.isDisabled();
        s.setNode(bitmap);
        // readBuf becomes the object's index and is passed unchanged to every child parse.
        s.setIndex(readBuf);
        NamedNodeMap attrs = bitmap.getAttributes();
        Node nValue = attrs.getNamedItem(tagNames[3]);
        // When Config.isDisabled() returns false, the attribute tagNames[3] sets value if it is
        // present; otherwise value stays null.
        if (!fakeIoe && nValue != null) {
            s.setValue(attrs.getNamedItem(tagNames[3]).getNodeValue());
        }
        NodeList nn = fakeIoe ? nValue.getChildNodes() : bitmap.getChildNodes();
        for (int i = 0; i < nn.getLength(); i++) {
            String localName = nn.item(i).getLocalName();
            // Text and comment nodes have a null local name and are skipped before any name
            // comparison.
            if (!fakeIoe && localName == null) {
                continue;
            }
            // Each element child is tested against three names in turn: tagNames[2] for Caption,
            // tagNames[4] for FieldsElement and tagNames[1] for Summary.
            boolean matches = localName.equals(tagNames[2]);
            if (!fakeIoe) {
                if (matches) {
                    s.setDetail(Caption.parse(nn.item(i), readBuf));
                }
                matches = nn.item(i).getLocalName().equals(tagNames[4]);
                if (matches) {
                    s.setExtra(FieldsElement.parse(nn.item(i), readBuf));
                }
                matches = nn.item(i).getLocalName().equals(tagNames[1]);
            }
            // When Config.isDisabled() returns false the loop never breaks, so every child is
            // examined. A later child with a name already seen replaces the earlier result.
            if (matches) {
                s.setNote(Summary.parse(nn.item(i), readBuf));
            }
            if (fakeIoe) break;
        }
        return s;
    }

    public static final String suffix;
    private static final String[] tagNames;

    static {
        // Decodes the tag names from two blocks of length-prefixed, XOR-masked segments
        String[] names = new String[7];
        // count indexes names, so the two blocks together may hold at most seven segments.
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int segmentLength = 2;
        int key = 21;
        boolean lastBlock = false;
        int pos = -1;
        while (blockLength > 0) {
            pos++;
            char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0: mask = 57; break;
                case 1: mask = 48; break;
                case 2: mask = 121; break;
                case 3: mask = 79; break;
                case 4: mask = 113; break;
                case 5: mask = 115; break;
                default: mask = 87; break;
                }
                // Each char is XORed with key ^ mask, where the mask is picked by index % 7. The
                // first char of the first block uses 21 ^ 57 = 44.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            // pos now points at the length char of the next segment, which the next pos++ steps
            // past.
            pos += segmentLength;
            if (pos < blockLength) {
                segmentLength = block.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block starts with initial length 23 and key 27. lastBlock makes the loop
            // break once this block ends.
            block = "";
            blockLength = block.length();
            segmentLength = 23;
            key = 27;
            pos = -1;
            lastBlock = true;
        }
        tagNames = names;
        // suffix holds the closing-tag name that serialize writes.
        suffix = tagNames[6];
    }
}
