/*
 * Holds a set of attachments as a map from reference URI to attachment URI and converts it to and
 * from XML. encodeXML turns each map entry into an AttachmentItem and copies that item's encoded
 * bytes between the map's own opening and closing tags. decode runs AttachmentItem.decode on each
 * matching child element and collects the results into a new map. Element names and error texts
 * come from stringTable, filled by the static block at class load.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AttachmentMap extends BaseXmlNode {
    /**
     * Set from stringTable[5] at class load; encodeXML uses that same entry for its opening and
     * closing tags.
     */
    public static final String elementName;

    public Map<java.net.URI, java.net.URI> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<java.net.URI, java.net.URI> attachments) {
        // Stores the given map itself, so later changes by the caller show through getAttachments
        // and encodeXML.
        this.attachments = attachments;
    }

    /**
     * Maps each reference URI to the attachment URI.
     */
    private Map<java.net.URI, java.net.URI> attachments = null;

    public AttachmentMap() {
        // Starts empty rather than null, so a new instance encodes to just the opening and closing
        // tags and decode's early return hands back an empty map.
        attachments = new HashMap<java.net.URI, java.net.URI>();
    }

    public byte[] encodeXML(String indent, String encoding) {
        // Read once; when true, encoding stops after the first item, while an empty map still gets
        // its closing tag because the loop never runs.
        boolean halted = DataObject.isUninitialized();
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(stringTable[5], ready);

        // HashMap iteration order is unspecified, so items may be written in a different order
        // from the one they were decoded in.
        for (Map.Entry<java.net.URI, java.net.URI> entry : attachments.entrySet()) {
            AttachmentItem item = new AttachmentItem();
            // The key becomes the item's reference URI, so an item decoded without one is written
            // back with its file-name key as an explicit reference URI.
            item.setReferenceURI(entry.getKey());
            item.setURI(entry.getValue());
            writer.writeRawBytes(item.encodeXML(indent, encoding));
            if (halted) {
                // leaves the element without its closing tag
                return writer.toByteArray();
            }
        }
        writer.writeTag(stringTable[5]);

        return writer.toByteArray();
    }

    /**
     * Decodes the attachment items from the children of the given node.
     * An item without a reference URI is keyed by the file name of its URI.
     */
    static public AttachmentMap decode(final Node xmlNode) throws XmlException {
        AttachmentMap attachmentMap = new AttachmentMap();
        // The node is stored before the halted check, so the early return carries it too.
        attachmentMap.setNode(xmlNode);
        NodeList nodes = xmlNode.getChildNodes();
        boolean halted = DataObject.isUninitialized();
        Map<java.net.URI, java.net.URI> attachments = new HashMap<java.net.URI, java.net.URI>();
        // When true, no children are read, the map keeps its empty default and the zero-child
        // check below is skipped.
        if (halted) {
            return attachmentMap;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getLocalName() == null) {
                continue;
            }
            // An XmlException from AttachmentItem.decode propagates unchanged and aborts the whole
            // map.
            if (nodes.item(i).getLocalName().equals(stringTable[0])) {
                AttachmentItem item = AttachmentItem.decode(nodes.item(i));
                java.net.URI relativeURI = item.getReferenceURI();
                java.net.URI absoluteURI = item.getURI();
                if (relativeURI == null) {
                    try {
                        // The file name is parsed by the URI constructor, so a name with a
                        // character URI syntax forbids, such as a space, ends in the XmlException
                        // below.
                        relativeURI = new java.net.URI(CommonUtils.getFileNameFromURI(absoluteURI));
                    } catch (URISyntaxException ex) {
                        throw new XmlException(stringTable[2] + item + stringTable[3] + stringTable[4]);
                    }
                }
                // A repeated key overwrites the earlier entry, so when two items share a reference
                // URI or file name only the later attachment URI is kept.
                attachments.put(relativeURI, absoluteURI);
            }
        }
        // getLength counts text nodes too, so an element with only whitespace returns an empty map
        // instead of throwing.
        if (nodes.getLength() == 0) {
            throw new XmlException(stringTable[1]);
        } else {
            attachmentMap.setAttachments(attachments);
        }
        return attachmentMap;
    }
    private static final String[] stringTable;

    // Decodes the packed string table; it is split over two packed strings with their own seeds.
    static {
        // Six entries, indexed 0 to 5 by the methods above.
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 14;
        int position = -1;
        int seed = 14;
        boolean secondPart = false;
        // The cut works as in AttachmentItem but with a first length of 14. The first entry is
        // packed.substring(0, 14), the char at position 14 gives the next length, and that entry
        // starts at 15.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 48;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 109;
                        break;
                    case 4:
                        key = 31;
                        break;
                    case 5:
                        key = 90;
                        break;
                    default:
                        key = 3;
                        break;
                }
                // The key cycle restarts at index 0 in every segment, so the XOR pattern follows a
                // character's place within its entry.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switching to the second packed string resets the cut and seed; secondPart makes the
            // loop end once that string is used up too.
            packed = "";
            packedLength = packed.length();
            segmentLength = 13;
            position = -1;
            seed = 32;
            secondPart = true;
        }
        stringTable = strings;
        // Assigned only after stringTable is set, since it reads from the table.
        elementName = stringTable[5];
    }
}
