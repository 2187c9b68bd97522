/*
 * Builds an item element from a DOM node by scanning its child nodes and keeping the first one
 * whose local name matches either a resource locator or a value entry in the static name table.
 * fromNode reads table entries 2 and 3 for those names and entry 0 for the error message, and
 * loadBytes serializes through the base class using entry 1. The static initializer fills that
 * table and tagName, which these methods rely on.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.block.ValueElement;

public class XmlItem extends BaseElement {

    /**
     * Set to table entry 4 when the static initializer publishes the table.
     */
    public static String tagName;

    private static String[] strings;

    /**
     * Returns an instance of this class corresponding to the given DOM
     * {@link org.w3c.dom.Node}.
     * 
     * @param node
     *            a node to read the information from
     * @return an instance of this class
     * @throws XmlException
     *             if the node cannot be read or has no child nodes
     */
    public static XmlItem fromNode(Node node) throws XmlException {
        XmlItem item = new XmlItem();

        item.setNode(node);

        NodeList nodelist = node.getChildNodes();

        for (int i = 0; i < nodelist.getLength(); i++) {

            // DOM returns a null local name for non-element nodes such as text or comments, and
            // for elements created without namespace support; all of these are skipped.
            if (nodelist.item(i).getLocalName() == null) {
                continue;
            }

            String localName = nodelist.item(i).getLocalName();

            // only the first matching child is read
            if (localName.equals(strings[2])) {

                ResourceLocator locator = ResourceLocator.fromNode(nodelist
                        .item(i));
                item.addLocator(locator);
                break;
            }
            else if (nodelist.item(i).getLocalName().equals(strings[3])) {

                item.addValue(ValueElement.decode(nodelist.item(i)));
                break;
            }
        }

        // The check runs after the scan and counts all child nodes, so a node holding only
        // whitespace text passes and yields an item with neither locator nor value.
        if (nodelist.getLength() == 0) {
            throw new XmlException(strings[0]);
        }

        return item;
    }

    /**
     * Delegates to the base overload, passing table entry 1 as the element name to write.
     */
    public byte[] loadBytes(String indent, String encoding) {

        return loadBytes(strings[1], indent, encoding);
    }

    // decodes the string table: each part is XOR-ed with a key and a
    // position-dependent value
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '"';
        int offset = -1;
        // Each part is preceded by one char giving its length, read by charAt after the previous
        // part ends.
        outer: while (dataLength > 0) {
            int key = 99;
            offset++;
            String part = data.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 55;
                        break;
                    }
                    // Each char is XOR-ed with key ^ mask; for example, on the first pass position
                    // 0 uses 99 ^ 91 = 56, and position 7 reuses mask 91.
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);

                String value = new String(chars).intern();

                // Parts of the first string use key 99; once it is exhausted, the default branch
                // switches to a second string decoded with key 47.
                switch (stage) {
                case 0:
                    decoded[count++] = value;
                    if ((offset += partLength) < dataLength) {
                        partLength = data.charAt(offset);
                        break;
                    }
                    // strings and tagName are assigned only here, after the last part of the
                    // second string.
                    strings = decoded;
                    tagName = strings[4];
                    break outer;

                default:
                    decoded[count++] = value;
                    if ((offset += partLength) < dataLength) {
                        partLength = data.charAt(offset);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    partLength = '\f';
                    offset = -1;
                    break;
                }

                key = 47;
                offset++;
                part = data.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }

}
