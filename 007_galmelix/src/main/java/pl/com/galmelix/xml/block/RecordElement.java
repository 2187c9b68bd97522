/*
 * Models a record made of five sub-parts, each parsed from and serialized to XML by the part's own
 * class. fromNode scans the node's element children and assigns each recognized one to its slot by
 * local name. A repeated name overwrites the earlier value, so the last occurrence wins. toBytes
 * writes the opening element, then the parts in a fixed order (first, second, third, the optional
 * fourth, fifth), then the closing tag, regardless of their order in the source. Tag names and
 * messages are set once in the static block.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.part.FifthPart;
import pl.com.galmelix.xml.part.SecondPart;
import pl.com.galmelix.xml.part.ThirdPart;

public class RecordElement extends XmlConfig {
    /**
     * All five slots start null and stay null unless fromNode finds a matching child or a setter
     * is called.
     */
    private FirstPart firstPart = null;
    private SecondPart secondPart = null;
    private ThirdPart thirdPart = null;
    private FourthPart fourthPart = null;
    private FifthPart fifthPart = null;
    public static String elementName;
    private static final String[] tagNames;

    public SecondPart getSecondPart() {
        return this.secondPart;
    }

    public void setSecondPart(SecondPart secondPart) {
        this.secondPart = secondPart;
    }

    public FirstPart getFirstPart() {
        return this.firstPart;
    }

    public void setFirstPart(FirstPart firstPart) {
        this.firstPart = firstPart;
    }

    public ThirdPart getThirdPart() {
        return this.thirdPart;
    }

    public void setThirdPart(ThirdPart thirdPart) {
        this.thirdPart = thirdPart;
    }

    public FifthPart getFifthPart() {
        return this.fifthPart;
    }

    public void setFifthPart(FifthPart fifthPart) {
        this.fifthPart = fifthPart;
    }

    public byte[] toBytes(String indent, String encoding) {
        XmlWriter builder = new XmlWriter(indent, encoding);

        builder.writeIndentedValue(RecordElement.elementName, ready);
        // The first, second, third and fifth parts are dereferenced without checks. toBytes throws
        // NullPointerException if any of them was never set, for instance when the parsed node
        // lacked that child.
        builder.writeRawBytes(this.firstPart.toBytes(indent + "", encoding));
        builder.writeRawBytes(this.secondPart.toBytes(indent + "", encoding));

        builder.writeRawBytes(this.thirdPart.toBytes(indent + "", encoding));
        // The fourth part is the only optional one and is written between the third and fifth only
        // when present.
        if (this.fourthPart != null) {
            builder.writeRawBytes(this.fourthPart.toBytes(indent + "", encoding));
        }

        builder.writeRawBytes(this.fifthPart.toBytes(indent + "", encoding));

        builder.writeTag(RecordElement.elementName);

        return builder.toByteArray();
    }

    public static RecordElement fromNode(Node node) throws XmlException {
        try {
            RecordElement obj = new RecordElement();

            obj.setNode(node);

            NodeList nodes = node.getChildNodes();

            for(int i = 0; i < nodes.getLength(); ++i) {
                if (nodes.item(i).getLocalName() == null) {
                    continue;
                }
                // Names are matched against the table by index, not in table order, and the fourth
                // part is matched by its own class's public name instead.
                if (nodes.item(i).getLocalName().equals(tagNames[4])) {
                    obj.setFirstPart(FirstPart.fromNode(nodes.item(i)));
                } else if (nodes.item(i).getLocalName().equals(tagNames[2])) {
                    obj.setSecondPart(SecondPart.fromNode(nodes.item(i)));
                } else if (nodes.item(i).getLocalName().equals(tagNames[0])) {
                    obj.setThirdPart(ThirdPart.fromNode(nodes.item(i)));
                } else if (nodes.item(i).getLocalName().equals(FourthPart.elementName)) {
                    obj.setFourthPart(FourthPart.fromNode(nodes.item(i)));
                } else if (nodes.item(i).getLocalName().equals(tagNames[5])) {
                    obj.setFifthPart(FifthPart.fromNode(nodes.item(i)));
                }
            }

            return obj;
        } catch (Exception e) {
            throw new XmlException(tagNames[3]
                    + RecordElement.elementName
                    + tagNames[1]);
        }

    }

    public FourthPart getFourthPart() {
        return this.fourthPart;
    }

    public void setFourthPart(FourthPart fourthPart) {
        this.fourthPart = fourthPart;
    }

    static {
        // Of these six strings, indices 0, 2, 4 and 5 are compared with child names, and 1 and 3
        // build the error message.
        tagNames = new String[] {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };

        elementName = decode(toChars(""));
    }

    // Encoded strings of length one carry an extra XOR on their only character.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only single-character strings get this extra XOR, and the zero-length check keeps the
        // index in range.
        if (chars.length < 2 && chars.length != 0) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // Stored strings are XOR-encoded with a repeating five-character key.
    private static String decode(char[] chars) {
        int index = 0;
        // Mutates the given array in place, XORing each position with the key selected by position
        // modulo 5, and returns an interned String.
        if (chars.length > 0) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] ^= key;
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
