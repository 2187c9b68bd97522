/*
 * Holds a list of strings read from repeated child elements of one DOM node and writes them back
 * out as XML bytes. Its names table is decoded in the static initializer, and both parse and
 * serialize index into it. parse collects the text of each matching child in document order.
 * serialize writes an opening tag, then one wrapped element per value in list order, then the
 * closing tag.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class StringList extends BaseXmlNode {
    public static final String elementName;
    /**
     * Slots used: 4 is the element name checked by parse and closed by serialize, 3 the child name
     * parse collects, 1 the error text, 0 the opening tag, and 5 and 2 the item open and close
     * tags.
     */
    private static final String[] names;

    static {
        // Decodes the element names from two packed, XOR-masked strings
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // First chunk length for the first packed string; later lengths come from the char before
        // each chunk.
        char chunkLength = '\u001c';
        int offset = -1;
        int key = 32;
        boolean secondPart = false;

        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                // The mask repeats every 7 positions and is XORed with the current key, which
                // changes between the two packed strings.
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 5;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            // The second packed string restarts at offset -1 with its own first length and key.
            chunkLength = '\u001c';
            offset = -1;
            key = 62;
            secondPart = true;
        }

        names = decoded;
        elementName = names[4];
    }

    /**
     * Starts as an empty list, and setValues ignores null, so values is never null and serialize
     * can iterate it without a check.
     */
    private ArrayList<String> values = new ArrayList();

    public ArrayList<String> getValues() {
        return this.values;
    }

    public void setValues(ArrayList<String> values) {
        // A null argument leaves the current list in place rather than clearing it.
        if (values != null) {
            this.values = values;
        }

    }

    public static StringList parse(Node aNode) throws Exception {
        if (aNode.getLocalName().equals(names[4])) {
            StringList stringList = new StringList();
            ArrayList parsedValues = new ArrayList();
            NodeList protoChildNodes = aNode.getChildNodes();

            for (int i = 0; i < protoChildNodes.getLength(); ++i) {
                Node protoChild = protoChildNodes.item(i);
                String nodeName = protoChild.getLocalName();
                // Only element children with the item name are kept; each one's full text content,
                // including text of nested elements, becomes one value.
                if (nodeName != null && nodeName.equals(names[3])) {
                    String elementValue = protoChild.getTextContent();
                    parsedValues.add(elementValue);
                }
            }

            // parsedValues is never null here, so it always replaces the empty default list.
            stringList.setValues(parsedValues);
            return stringList;
        } else {
            throw (new XmlException(names[1]));
        }
    }

    public byte[] serialize(String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndentedValue(names[0], ready);
        // Iterates in list order, so values are written in the order parse found them or the
        // caller stored them.
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            // Each value is wrapped in its own item element, opened with slot 5 and closed with
            // slot 2.
            xmlWriter.writeIndentedValue(names[5], ready);
            xmlWriter.write(item);
            xmlWriter.writeTag(names[2]);
        }

        // Closes the outer element after all items are written; toByteArray then returns
        // everything buffered.
        xmlWriter.writeTag(names[4]);
        return xmlWriter.toByteArray();
    }
}
