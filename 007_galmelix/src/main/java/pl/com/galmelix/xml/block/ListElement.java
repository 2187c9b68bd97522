/*
 * Models a list element holding two ordered collections, SingleElement children and RecordElement
 * parts, and converts between a DOM node and serialized bytes. fromNode walks the node's children
 * and sorts each element into one of the two lists by its local name, handing the parsing to that
 * class's own fromNode. toBytes writes an opening sequence, then every child's bytes, then every
 * part's bytes, then the closing tag. All children therefore come out before all parts, whatever
 * their order in the source.
 */
package pl.com.galmelix.xml.block;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.XmlException;

public class ListElement extends XmlConfig {
    /**
     * Raw list expected to hold only SingleElement objects, because toChildArray copies it into a
     * SingleElement array and any other type causes an ArrayStoreException.
     */
    private ArrayList children = new ArrayList();
    /**
     * Raw list expected to hold only RecordElement objects, for the same reason in toPartArray.
     */
    private ArrayList parts = new ArrayList();
    public static String elementName;
    private static final String[] tagNames;

    /**
     * Returns the live list, not a copy, which fromNode relies on to add parsed records directly.
     */
    public ArrayList getParts() {
        return this.parts;
    }

    public RecordElement[] toPartArray() {
        RecordElement[] array = new RecordElement[this.parts.size()];

        this.parts.toArray(array);


        return array;
    }

    public void setParts(ArrayList parts) {
        this.parts = parts;
    }

    public ArrayList getChildren() {
        return this.children;
    }

    public SingleElement[] toChildArray() {
        SingleElement[] array = new SingleElement[this.children.size()];
        this.children.toArray(array);
        return array;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public byte[] toBytes(String indent, String encoding) {
        XmlWriter builder = new XmlWriter(indent, encoding);


        builder.writeString(tagNames[0], true);
        builder.writeIndentedValue(ListElement.elementName, ready);

        // Children are serialized in list order, each with the same indent and encoding that were
        // passed in.
        for(int i = 0; i < this.toChildArray().length; ++i) {
            builder.writeRawBytes(this.toChildArray()[i].toBytes(indent + "", encoding));
        }


        for(int i = 0; i < this.toPartArray().length; ++i) {
            builder.writeRawBytes(this.toPartArray()[i].toBytes(indent + "", encoding));
        }

        builder.writeTag(ListElement.elementName);

        return builder.toByteArray();
    }

    public static ListElement fromNode(Node node)
            throws XmlException {
        try {
            ListElement obj = new ListElement();

            obj.setNode(node);

            NodeList nodes = node.getChildNodes();

            // Nodes whose local name is null, such as text and comment nodes, are skipped, and
            // elements matching neither name are ignored, so unknown children are dropped
            // silently.
            for(int i = 0; i < nodes.getLength(); ++i) {
                if (nodes.item(i).getLocalName() == null) {
                    continue;
                }
                if (nodes.item(i).getLocalName()
                        .equals(RecordElement.elementName)) {
                    RecordElement record = RecordElement
                            .fromNode(nodes.item(i));
                    obj.getParts().add(record);
                } else if (nodes.item(i).getLocalName()
                        .equals(SingleElement.elementName)) {
                    SingleElement singles = SingleElement
                            .fromNode(nodes.item(i));
                    obj.getChildren().add(singles);
                }
            }

            return obj;
        } catch (Exception e) {
            throw new XmlException(tagNames[2]
                    + ListElement.elementName
                    + tagNames[1]);
        }

    }

    static {
        tagNames = new String[] {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };

        // Public and non-final so that other classes can read it when matching child names.
        elementName = decode(toChars(""));
    }

    // Encoded strings of length one carry an extra XOR on their only character.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only arrays of exactly one character get the extra step, and the zero-length check keeps
        // index 0 from being read on an empty array.
        if (chars.length < 2 && chars.length != 0) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // Stored strings are XOR-encoded with a repeating five-character key.
    private static String decode(char[] chars) {
        int index = 0;
        // Changes the given array in place, XORing each character with the key picked by its
        // position modulo 5, and interns the result so equal strings share one instance.
        if (chars.length > 0) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[index] ^= key;
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
