/*
 * Holds the configuration of one hardware crypto provider as an XML element with a provider name,
 * a library URI and an optional slot. fromNode fills these fields from a DOM element's children,
 * and serialize writes them back in that order. Both rely on element names that the static
 * initializer builds once and keeps in elementName and lookupNames.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.URI;

public class HardwareProviderConfig extends BaseXmlNode {
    /**
     * Local name of this element, taken from the first decoded entry; ProviderSettings also
     * matches children against it when parsing.
     */
    public static String elementName;
    /**
     * Decoded names by position: entry 0 is this element's name and entry 1 is the child element
     * that holds the library URI.
     */
    private static final String[] lookupNames;

    // decodes the packed element names; each further chunk is prefixed by its length
    static {
        String[] names = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk; each later length is read from the character just before its
        // chunk, which the offset++ at the loop head then skips.
        char chunkLength = '\u0010';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The mask cycles through seven keys by position, each combined with 68; for
                // example, index 8 takes case 1, so that character is XORed with 68 ^ 47 = 107.
                switch (index % 7) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 83;
                        break;
                    case 4:
                        key = 71;
                        break;
                    case 5:
                        key = 126;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (68 ^ key));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            offset += chunkLength;
            // Stops once the offset reaches the end, so charAt never reads past the packed string.
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        lookupNames = names;
        elementName = HardwareProviderConfig.lookupNames[0];
    }
    private KeyElement providerName = null;
    private URI libraryUri = null;
    private IvElement slot = null;

    public IvElement getSlot() {
        return slot;
    }

    public void setSlot(IvElement slot) {
        this.slot = slot;
    }

    public KeyElement getProviderName() {
        return providerName;
    }

    public void setProviderName(KeyElement providerName) {
        this.providerName = providerName;
    }

    public URI getLibraryUri() {
        return libraryUri;
    }

    public void setLibraryUri(URI libraryUri) {
        this.libraryUri = libraryUri;
    }

    /**
     * Writes the opening tag with the ready flag, then the provider name, the library URI, the
     * slot only when it is set, and the closing tag. providerName and libraryUri are used without
     * checks, so both must be set first.
     */
    public byte[] serialize(String indent, String encoding) {
        String level1 = indent + "";
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(elementName, this.ready);
        writer.writeRawBytes(providerName.encode(level1, encoding));
        writer.writeRawBytes(libraryUri.encodeXML(level1, encoding));
        if (slot != null) {
            writer.writeRawBytes(slot.encode(level1, encoding));
        }
        writer.writeTag(elementName);
        return writer.toByteArray();
    }

    /**
     * Children are matched by local name, so text and comment nodes with a null name are skipped
     * and unknown elements are ignored. A repeated child replaces the earlier value, and fields
     * with no matching child stay null.
     */
    public static HardwareProviderConfig fromNode(Node node) throws XmlException {
        HardwareProviderConfig config = new HardwareProviderConfig();
        config.setNode(node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String nodeName = nodes.item(i).getLocalName();
            if (nodeName != null && nodeName.equals(KeyElement.elementName)) {
                config.setProviderName(KeyElement.parse(nodes.item(i)));
            } else if (nodeName != null && nodeName.equals(lookupNames[1])) {
                config.setLibraryUri(URI.decode(nodes.item(i)));
            } else if (nodeName != null && nodeName.equals(IvElement.elementName)) {
                config.setSlot(IvElement.parse(nodes.item(i)));
            }
        }
        return config;
    }
}
