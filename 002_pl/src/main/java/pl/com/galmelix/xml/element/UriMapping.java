package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Represents a map from source URIs to target URIs
 */
public class UriMapping extends XmlBase {
    /**
     * Name of this element in XML
     */
    public static final String ELEMENT_NAME;
    private static final String[] STRINGS;
    /**
     * Mappings from sources to targets
     */
    private Map<URI, URI> mappings = null;

    static {
        // the string table is decoded from two encoded blocks
        String[] encodeStrings = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char delim = 6;
        int start = -1;
        int key = 50;
        boolean secondBlock = false;
        while (length > 0) {
            start++;
            char[] chars = encoded.substring(start, start + delim).toCharArray();
            int x = 0;
            do {
                int mask;
                switch (x % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[x] = (char) (chars[x] ^ (key ^ mask));
                x++;
            } while (x < chars.length);
            encodeStrings[count++] = new String(chars).intern();
            start += delim;
            if (start < length) {
                delim = encoded.charAt(start);
            } else if (!secondBlock) {
                encoded = "";
                length = encoded.length();
                delim = '\u000e';
                start = -1;
                key = 56;
                secondBlock = true;
            } else {
                break;
            }
        }
        STRINGS = encodeStrings;
        ELEMENT_NAME = STRINGS[2];
    }

    /**
     * Create UriMapping instance
     */
    public UriMapping() {
        mappings = new HashMap<URI, URI>();
    }

    /**
     * Return {@link #mappings}
     *
     * @return Mapping from source to target URIs
     */
    public Map<URI, URI> getMappings() {
        return mappings;
    }

    /**
     * Set mappings from source URIs to target URIs
     *
     * @param mappings mappings to set
     */
    public void setMappings(Map<URI, URI> mappings) {
        this.mappings = mappings;
    }

    public byte[] serialize(String indent, String encoding) {
        int[] flags = Flags.getFlags();
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndentedValue(STRINGS[5], active);
        for (Map.Entry<URI, URI> entry : mappings.entrySet()) {
            UriPair pair = new UriPair();
            pair.setSourceUri(entry.getKey());
            pair.setTargetUri(entry.getValue());
            xmlWriter.writeRawBytes(pair.serialize(indent, encoding));
            // set flags end the output after the first pair, without closing tag
            if (flags != null) {
                return xmlWriter.toByteArray();
            }
        }
        xmlWriter.writeTag(STRINGS[2]);
        return xmlWriter.toByteArray();
    }

    /**
     * Deserialize new instance of the object from XML representation.
     *
     * @param element XML representation
     * @return Deserialized instance
     * @throws XmlException thrown in case of any problems with the XML itself
     */
    public static UriMapping parse(Node element) throws XmlException {
        UriMapping res = new UriMapping();
        res.setNode(element);
        int[] flags = Flags.getFlags();
        NodeList children = element.getChildNodes();
        Map<URI, URI> map = new HashMap<URI, URI>();
        for (int i = 0; i < children.getLength(); i++) {
            // set flags stop reading the children
            if (flags != null) {
                break;
            }
            String localName = children.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[4])) {
                UriPair pair = UriPair.parse(children.item(i));
                URI source = pair.getSourceUri();
                URI target = pair.getTargetUri();
                // a missing source is derived from the target
                if (source == null) try {
                    source = new URI(
                            CommonUtils.getFileNameFromURI(
                                    target
                            )
                    );
                } catch (URISyntaxException e) {
                    throw new XmlException(STRINGS[1] + pair + STRINGS[0] + STRINGS[2]);
                }
                map.put(
                        source,
                        target
                );
            }
        }
        if (flags != null) {
            return res;
        }
        res.setMappings(map);
        if (children.getLength() == 0) {
            throw new XmlException(STRINGS[3]);
        }
        return res;
    }
}
