/*
 * Builds a group object from a DOM element. parse first checks the element's local name against an
 * entry of a decoded string table, then walks the element's children. One kind of child becomes a
 * map of Property objects keyed by name, and another becomes a StringListElement. The static
 * initializer fills the table once, and parse, entryTag and listTag all read from it.
 * ElementFactory.getElements() also steers parsing: when it returns null, only the first child is
 * read.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class GroupElement extends XmlBase {
    private static final String[] strings;
    public static final String entryTag;
    public static final String listTag;
    /**
     * Properties keyed by their own getName(). The constructor starts this empty, and parse
     * replaces the whole map rather than adding to it.
     */
    private HashMap<String, Property> entries;
    /**
     * Stays null until parse finds a matching child.
     */
    private StringListElement child;
    
    // Decodes the packed string table from two segments, each with its own mask.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is fixed here; each later length is read from the char
        // stored just before that chunk.
        int chunkLength = 13;
        int mask = 88;
        boolean secondPart = false;
        int offset = -1;
        while (packedLength > 0) {
            // Pre-incrementing skips the length char, so offset lands on the first char of the
            // chunk.
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // The key repeats every seven positions and restarts at zero for each chunk. Each
                // char is xored with mask^key, so the segment's mask changes every result.
                switch (pos % 7) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 98;
                        break;
                    case 4:
                        key = 94;
                        break;
                    case 5:
                        key = 27;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[pos] ^= (mask ^ key);
                pos++;
            } while (pos < chars.length);
            // Decoded chunks fill the array in order across both segments, so together they must
            // hold at most seven chunks.
            decoded[count++] = new String(chars).intern();
            // Moving offset past the chunk puts it on the next length char. If that is still
            // inside the segment, another chunk is decoded.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Reaching the end of the second segment ends decoding.
            if (secondPart) {
                break;
            }
            // After the first segment, switch to the second with its own first length and mask,
            // and set the flag so its end stops the loop.
            packed = "";
            packedLength = packed.length();
            chunkLength = 15;
            offset = -1;
            mask = 84;
            secondPart = true;
        }
        strings = decoded;
        // The public tags expose table entries two and three, while parse compares against entries
        // zero, four, five and six.
        entryTag = strings[2];
        listTag = strings[3];
    }
    
    public GroupElement() {
        this.child = null;
        this.entries = new HashMap<String, Property>();
    }
    
    public HashMap<String, Property> getEntries() {
        return this.entries;
    }
    
    public void setEntries(final HashMap<String, Property> entries) {
        this.entries = entries;
    }
    
    public StringListElement getChild() {
        return this.child;
    }
    
    public void setChild(final StringListElement child) {
        this.child = child;
    }
    
    /**
     * Throws XmlException when the element's local name differs from table entry six. Failures
     * while parsing a child are caught for that child and rethrown unchanged.
     */
    public static GroupElement parse(final Node node) throws Exception {
        final XmlBase[] pages = ElementFactory.getElements();
        if (!node.getLocalName().equals(GroupElement.strings[6])) {
            throw new XmlException(GroupElement.strings[1]);
        }
        final GroupElement groupElement = new GroupElement();
        groupElement.setNode(node);
        final NodeList nodeList = node.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); index++) {
            try {
                String localName = nodeList.item(index).getLocalName();
                if (pages == null) {
                    // Without pages only the first child is inspected.
                    if (localName.equals(GroupElement.strings[5])) {
                        groupElement.setChild(StringListElement.parse(nodeList.item(index)));
                    }
                    break;
                }
                // Text, comment and other nodes without a local name are skipped.
                if (localName == null) {
                    continue;
                }
                localName = nodeList.item(index).getLocalName();
                if (localName.equals(GroupElement.strings[5])) {
                    final HashMap<String, Property> entries = new HashMap<String, Property>();
                    final NodeList entryNodes = nodeList.item(index).getChildNodes();
                    // Only children named like table entry zero become Property objects. A later
                    // one with the same name replaces the earlier one in the map.
                    for (int entryIndex = 0; entryIndex < entryNodes.getLength(); entryIndex++) {
                        final Node item = entryNodes.item(entryIndex);
                        final String entryName = item.getLocalName();
                        if (entryName == null || !entryName.equals(GroupElement.strings[0])) {
                            continue;
                        }
                        final Property property = Property.parse(item);
                        entries.put(property.getName(), property);
                    }
                    // If several matching list children appear, the map from the last one wins.
                    groupElement.setEntries(entries);
                }
                // The same child is checked again, independently, against entry four, so one pass
                // can set both the entries and the child.
                final Node item = nodeList.item(index);
                if (item.getLocalName().equals(GroupElement.strings[4])) {
                    groupElement.setChild(StringListElement.parse(nodeList.item(index)));
                }
            }
            catch (Exception ex) {
                throw unwrap(ex);
            }
        }
        return groupElement;
    }
    
    /**
     * Returns the exception as given, so parse rethrows the original type and message.
     */
    private static Exception unwrap(final Exception ex) {
        return ex;
    }
}
