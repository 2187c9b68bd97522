/*
 * Models a task element that holds an optional description and result plus a list of task items,
 * and converts it to and from DOM and XML. decode builds the object from a node by collecting, as
 * items, each child whose local name matches a table entry. encodeXML writes a heading value, then
 * the encoded bytes of each item, then a tag named by the root element entry. Both directions
 * consult DataObject's shared initialization flags, and every element name comes from the private
 * string table filled by the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EArchiwumTask extends BaseXmlNode {
    private Description description;
    private Result result;
    /**
     * Raw list holding EArchiwumTaskItem objects; typed access goes through the getters below,
     * which rely on unchecked conversion.
     */
    private ArrayList items;
    private static final String strings[];
    static {
        // decodes the length-prefixed string table, first block with key 93, second with key 33
        String decoded[] = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Initial segment length of the first block only; each later length is the data character
        // after the previous segment.
        char segmentLength = 13;
        int key = 93;
        boolean secondPart = false;
        int pos = -1;
        while (dataLength > 0) {
            pos++;
            char chars[] = data.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch(k % 7) {
                case 0: // '\0'
                    mask = 41;
                    break;

                case 1: // '\001'
                    mask = 28;
                    break;

                case 2: // '\002'
                    mask = 70;
                    break;

                case 3: // '\003'
                    mask = 89;
                    break;

                case 4: // '\004'
                    mask = 60;
                    break;

                case 5: // '\005'
                    mask = 125;
                    break;

                default:
                    mask = 91;
                    break;
                }
                chars[k] = (char)(chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);

            decoded[count++] = (new String(chars)).intern();
            // Adding the segment length moves pos onto the length character; the pos++ at the loop
            // top then steps past it to the next segment's start.
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            secondPart = true;
            data = "";
            dataLength = "".length();
            segmentLength = 42;
            key = 33;
            pos = -1;
        }

        strings = decoded;
        // The root element name is the first decoded entry, which encodeXML also uses as the tag
        // it writes last.
        rootElementName = strings[0];
    }

    public EArchiwumTask() {
        items = new ArrayList();
        result = null;
        description = null;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public ArrayList<EArchiwumTaskItem> geteArchiwumTaskItemList() {
        return items;
    }

    public EArchiwumTaskItem[] geteArchiwumTaskItems() {
        // The correctly sized array lets toArray fill it in place, and it returns the items in
        // insertion order.
        EArchiwumTaskItem items2[] = new EArchiwumTaskItem[items.size()];
        return (EArchiwumTaskItem[])items.toArray(items2);
    }

    public void addeArchiwumTaskItem(EArchiwumTaskItem item) {
        items.add(item);
    }

    public static EArchiwumTask decode(Node node) throws XmlException {
        EArchiwumTask result = new EArchiwumTask();
        // The flag is read before scanning; when it is set, no items are collected and the
        // at-least-one-item check is skipped.
        boolean uninitialized = DataObject.isUninitialized();
        result.setNode(node);
        NodeList nodes = node.getChildNodes();
        if (!uninitialized) {
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(strings[4])) {
                    EArchiwumTaskItem item = EArchiwumTaskItem.decode(nodes.item(i));
                    result.items.add(item);
                }
            }
            // With the flag clear, a node whose children include none with the item name fails
            // here, for example a node with only text children.
            if (result.items.size() == 0)
                throw new XmlException(strings[2]);
        }

        // Separately, a node with no children at all fails even when the item scan was skipped.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[3]);
        } else {
            return result;
        }
    }

    public byte[] encodeXML(String indent, String encoding) {
        boolean initialized = DataObject.getInitialized();
        XmlWriter writer = new XmlWriter(indent, encoding);
        // The heading value comes from the inherited ready field and is written whatever the flag.
        writer.writeIndentedValue(strings[1], ready);
        // Items and the root-name tag are written only when the shared flag is set; otherwise the
        // output holds just the heading value.
        if (initialized) {
            if (this.geteArchiwumTaskItemList().size() > 0) {
                EArchiwumTaskItem taskItems[] = geteArchiwumTaskItems();
                for (int i = 0; i < taskItems.length; i++) {
                    // Each item encodes itself with the same indent and encoding, and its bytes
                    // are copied in list order.
                    writer.writeRawBytes(taskItems[i].encodeXML(indent + "", encoding));
                }
            }
            writer.writeTag(strings[0]);
        }
        return writer.toByteArray();
    }

    public final static String rootElementName;
}
