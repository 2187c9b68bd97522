package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.ReferenceURI;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Represents mapping between two URIs
 */
public class UriPair extends XmlBase {
    /**
     * Name of this element in XML
     */
    public static final String ELEMENT_NAME;
    private static final String[] STRINGS;
    /**
     * Source URI of the pair
     */
    private URI sourceUri = null;
    /**
     * Target URI of the pair
     */
    private URI targetUri;

    static {
        // the string table is decoded from two encoded blocks
        String[] encodeStrings = new String[9];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char delim = 12;
        int start = -1;
        int key = 125;
        boolean secondBlock = false;
        while (length > 0) {
            start++;
            char[] chars = encoded.substring(start, start + delim).toCharArray();
            int x = 0;
            do {
                int mask;
                switch (x % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 84;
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
                key = 49;
                secondBlock = true;
            } else {
                break;
            }
        }
        STRINGS = encodeStrings;
        ELEMENT_NAME = STRINGS[2];
    }

    /**
     * Return {@link #sourceUri}
     *
     * @return source URI
     */
    public URI getSourceUri() {
        return sourceUri;
    }

    /**
     * Set source URI
     *
     * @param sourceUri source URI
     */
    public void setSourceUri(URI sourceUri) {
        this.sourceUri = sourceUri;
    }

    /**
     * Return {@link #targetUri}
     *
     * @return target URI
     */
    public URI getTargetUri() {
        return targetUri;
    }

    /**
     * Set target URI
     *
     * @param targetUri target URI
     */
    public void setTargetUri(URI targetUri) {
        this.targetUri = targetUri;
    }

    public byte[] serialize(String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        int[] flags = Flags.getFlags();
        xmlWriter.writeIndentedValue(STRINGS[2], active);

        UriLink targetUriLi = new UriLink();
        targetUriLi.setValue(targetUri.toASCIIString());
        xmlWriter.writeRawBytes(targetUriLi.fetchBytes(indent, encoding));

        // set flags leave the element without source and closing tag
        if (flags == null) {
            if (sourceUri != null) {
                ReferenceURI sourceUriLi = new ReferenceURI();
                sourceUriLi.setValue(sourceUri.toASCIIString());
                xmlWriter.writeRawBytes(sourceUriLi.encodeXML(indent, encoding));
            }
            xmlWriter.writeTag(STRINGS[2]);
        }
        return xmlWriter.toByteArray();
    }

    /**
     * Deserialize new instance of the object from XML representation
     *
     * @param element XML representation
     * @return Deserialized instance
     * @throws XmlException thrown when there is some error inside of the XML
     */
    public static UriPair parse(Node element) throws XmlException {
        int[] flags = Flags.getFlags();
        UriPair pair = new UriPair();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // set flags stop reading the children
            if (flags != null) {
                break;
            }
            String localName = children.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[8])) {
                UriLink targetUriLink = UriLink.fromNode(children.item(i));
                try {
                    pair.setTargetUri(targetUriLink.toUri());
                } catch (URISyntaxException e) {
                    throw new XmlException(STRINGS[1] + targetUriLink + STRINGS[4] + STRINGS[7]);
                }
            } else if (children.item(i).getLocalName().equals(STRINGS[0])) {
                ReferenceURI requestedUriLink = ReferenceURI.decode(children.item(i));
                try {
                    pair.setSourceUri(requestedUriLink.toURI());
                } catch (URISyntaxException e) {
                    throw new XmlException(STRINGS[6] + requestedUriLink + STRINGS[5] + STRINGS[2]);
                }
            }
        }
        if (children.getLength() == 0) {
            throw new XmlException(STRINGS[3]);
        }
        return pair;
    }
}
