/*
 * Holds one attachment as a pair of URIs, an attachment URI and an optional reference URI, and
 * converts it to and from XML. encodeXML wraps each URI in its own URI or ReferenceURI element and
 * copies that element's bytes into the output. decode walks the element children of a DOM node and
 * fills the two fields through the setters. Element names and error texts come from stringTable,
 * which the static block fills when the class loads, before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AttachmentItem extends BaseXmlNode {
    /**
     * Set in the static block from stringTable[1], so it is ready as soon as the class is loaded.
     */
    public static final String elementName;

    public java.net.URI getReferenceURI() {
        return referenceURI;
    }

    public void setReferenceURI(java.net.URI referenceURI) {
        this.referenceURI = referenceURI;
    }

    /**
     * Null means no reference URI, so encodeXML writes no ReferenceURI child and
     * AttachmentMap.decode keys the item by a file name instead.
     */
    private java.net.URI referenceURI = null;

    public java.net.URI getURI() {
        return uri;
    }

    public void setURI(java.net.URI uri) {
        this.uri = uri;
    }

    /**
     * Has no default, and encodeXML calls toASCIIString on it, so it must be set before encoding.
     */
    private java.net.URI uri;

    public AttachmentItem() {

    }

    public byte[] encodeXML(String indent, String encoding) {
        // The flag is read once; only when it is true are the ReferenceURI child and the closing
        // tag written after the URI child.
        boolean active = DataObject.getInitialized();
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(stringTable[6], ready);
        URI uri_ = new URI();
        // toASCIIString percent-encodes non-ASCII characters, so the written text can differ from
        // the form the URI was set with.
        uri_.setValue(uri.toASCIIString());
        writer.writeRawBytes(uri_.encodeXML(indent, encoding));
        if (active) {
            if (referenceURI != null) {
                ReferenceURI uri2 = new ReferenceURI();
                uri2.setValue(referenceURI.toASCIIString());
                writer.writeRawBytes(uri2.encodeXML(indent, encoding));
            }
            writer.writeTag(elementName);
        }
        return writer.toByteArray();
    }

    /**
     * Decodes an attachment item from the children of the given node.
     */
    static public AttachmentItem decode(final Node xmlNode) throws XmlException {
        // When this is true the loop stops before the first child and an item with both URIs null
        // is returned, unless the node has no children, which still throws below.
        boolean halted = DataObject.isUninitialized();
        AttachmentItem attachmentItem = new AttachmentItem();
        NodeList nodes = xmlNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (halted) {
                break;
            }
            // Text and comment nodes, and nodes made by DOM Level 1 methods, have a null local
            // name and are skipped before the equals checks.
            if (nodes.item(i).getLocalName() == null) {
                continue;
            }
            // Children matching neither table entry are ignored, and a repeated child overwrites
            // the value set by an earlier one.
            if (nodes.item(i).getLocalName().equals(stringTable[8])) {
                URI node = URI.decode(nodes.item(i));
                try {
                    attachmentItem.setURI(node.toURI());
                } catch (URISyntaxException ex) {
                    throw new XmlException(stringTable[5] + node + stringTable[7] + stringTable[1]);
                }
            } else if (nodes.item(i).getLocalName().equals(stringTable[2])) {
                ReferenceURI node = ReferenceURI.decode(nodes.item(i));
                try {
                    attachmentItem.setReferenceURI(node.toURI());
                } catch (URISyntaxException ex) {
                    throw new XmlException(stringTable[3] + node + stringTable[0] + stringTable[1]);
                }
            }
        }
        // The count includes text nodes, so an element holding only whitespace passes and yields
        // an item with both URIs null.
        if (nodes.getLength() == 0) {
            throw new XmlException(stringTable[4]);
        }
        return attachmentItem;
    }
    private static final String[] stringTable;

    // Decodes the packed string table; it is split over two packed strings with their own seeds.
    static {
        // Nine entries, indexed 0 to 8 by the methods above.
        String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 6;
        int position = -1;
        int seed = 94;
        boolean secondPart = false;
        // Position starts at -1, so the first segment is packed.substring(0, 6). Position then
        // points at the next character, whose char value is the next segment's length n, and the
        // increment at the top makes that segment substring(7, 7 + n).
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 26;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 9;
                        break;
                    default:
                        key = 64;
                        break;
                }
                // The key is chosen by the character's index within its segment, so the seven-key
                // cycle restarts for each entry.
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
            // Once the first packed string is used up, the loop restarts on the second one with
            // its own seed and first length. The secondPart flag then ends the loop after that
            // string.
            packed = "";
            packedLength = packed.length();
            segmentLength = 6;
            position = -1;
            seed = 54;
            secondPart = true;
        }
        stringTable = strings;
        // Assigned here because it reads the table, which exists only from the line above.
        elementName = stringTable[1];
    }
}
