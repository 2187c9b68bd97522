/*
 * Pairs a display name with a URI, compares entries by URI alone, and converts them to and from
 * XML. toXml writes an element holding the escaped name and then the URI, serialized through
 * ResourceLocator. fromNode scans child elements by local name and accepts the URI either as a
 * locator element or as a plain file path. It returns null unless it finds both a name and a URI.
 * Element names and defaultName come from the string table built in the static initializer.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.ResourceLocator;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class NamedUri {
    public static final String defaultName;

    private String name;
    private URI uri;

    public NamedUri(String name, URI uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * Names are ignored here, so entries with different names but equal URIs count as the same.
     */
    public boolean sameUriAs(NamedUri namedUri) {
        return matchesUri(namedUri.uri);
    }

    public boolean matchesUri(URI uri) {
        // URI.equals compares the parsed components, not the raw strings.
        return this.uri.equals(uri);
    }

    /**
     * Returns the first position whose URI equals this one, or null rather than -1 when none does;
     * for the list [a->u1, b->u2], an entry with URI u2 yields 1.
     */
    public Integer indexIn(List<NamedUri> namedUris) {
        for (int i=0; i<namedUris.size(); i++) {
            if (namedUris.get(i).sameUriAs(this)) {
                return i;
            }
        }
        return null;
    }

    public byte[] toXml(String encoding) {
        XmlWriter xml = new XmlWriter("", encoding);
        xml.writeIndentedValue(strings[2], true);
        xml.writeIndentedValue(strings[1], false);
        // The name is escaped so markup characters in it cannot break the surrounding element.
        xml.writeEscaped(name);
        xml.writeTag(strings[1]);
        ResourceLocator resourceLocator = new ResourceLocator();
        // toASCIIString percent-encodes non-ASCII characters, so the locator value is pure ASCII.
        resourceLocator.setValue(uri.toASCIIString());
        // The locator's serialized bytes, already in the requested encoding, are inserted
        // unchanged.
        xml.writeRawBytes(resourceLocator.loadBytes("",encoding));
        xml.writeTag(strings[4]);
        return xml.toByteArray();
    }

    public static NamedUri fromNode(Node node) {
        String name = null;
        URI uri = null;
        NodeList nodes = node.getChildNodes();
        int i=0;
        while(i<nodes.getLength()) {
            try {
                // getLocalName returns null for text and comment nodes, so whitespace between
                // elements is skipped.
                String nodeName = nodes.item(i).getLocalName();
                if (nodeName!=null) {
                    if (nodeName.equals(strings[5])) {
                        name = XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
                    }
                    else if (nodeName.equals(strings[3])) {
                        try {
                            // Any failure to read the locator is swallowed and leaves uri as it
                            // was, possibly set by an earlier child.
                            ResourceLocator resourceLocator = ResourceLocator.fromNode(nodes.item(i));
                            uri = resourceLocator.toUri();
                        }
                        catch (Exception e) {
                            // an unreadable locator is skipped
                        }
                    }
                    else if (nodeName.equals(strings[0])) {
                        String uriString = XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
                        // File.toURI resolves a relative path against the working directory and
                        // yields a file: URI; if several URI-bearing children appear, the last one
                        // read wins.
                        uri = new File(uriString).toURI();
                    }
                }
            }
            catch (XmlException ignored) {
            }
            // An XmlException skips only the current child; scanning continues with the next.
            i++;
        }
        // A partial entry, with a name but no URI or the reverse, is rejected as a whole.
        if ((name!=null)&&(uri!=null)) {
            return new NamedUri(name, uri);
        }
        return null;
    }

    private final static String[] strings;

    // decodes runs of length-prefixed chunks, each char masked with the run key and a 7-entry table
    static {
        String[] decoded = new String[6];
        int count = 0;
        String[] blocks = {"", ""};
        char[] firstLengths = {3, 8};
        int[] keys = {35, 17};
        int[] mask = {1, 53, 70, 86, 80, 49, 58};
        for (int block = 0; block < blocks.length; block++) {
            String encoded = blocks[block];
            char chunkLength = firstLengths[block];
            int pos = 0;
            while (encoded.length() > 0) {
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                int index = 0;
                do {
                    chars[index] ^= keys[block] ^ mask[index % 7];
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= encoded.length()) {
                    break;
                }
                chunkLength = encoded.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
        // Assigned only after the table is filled, since it reads a fixed entry from it.
        defaultName = strings[4];
    }
}
