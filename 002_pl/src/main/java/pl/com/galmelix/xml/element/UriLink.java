/*
 * Holds a URI given as element text and turns it into a path string. fromNode builds the element
 * from a DOM node named by table entry 4 and fetchBytes serializes it under entry 0, which is also
 * tagName. resolvePath parses the value with java.net.URI, keeps scheme and authority only for two
 * schemes listed in the names table, then appends the path and trims the first character. The
 * static block fills the six-entry table at class load from two XOR-encoded source strings read
 * one after the other.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class UriLink extends XmlValueElement {
    public static final String tagName;
    private static final String[] names;

    public byte[] fetchBytes(String indent, String encoding) {
        return toBytes(names[0], indent, encoding);
    }

    /**
     * Parses the stored value on each call; a malformed value raises URISyntaxException to the
     * caller.
     */
    public URI toUri() throws URISyntaxException {
        return new URI(getValue());
    }

    /**
     * The value is parsed twice, once here and once for the path, so both calls see the same text.
     * If the scheme is null or not one of the two listed, the result holds only the path; a URI
     * with no path component contributes the text "null" to the result.
     */
    public String resolvePath() throws URISyntaxException {
        String result = "";
        URI uri = toUri();
        String scheme = uri.getScheme();
        if (scheme != null
                && (uri.getScheme().equalsIgnoreCase(names[2]) || uri.getScheme().equalsIgnoreCase(names[1]))) {
            // Rebuilds the prefix as scheme, the separator from entry 5, then authority;
            // getAuthority returns null for URIs without one.
            result = uri.getScheme() + names[5] + uri.getAuthority();
        }
        result = result + toUri().getPath();
        // Drops the leading character of the combined path.
        if (result.startsWith("")) {
            result = result.substring(1, result.length());
        }
        return result;
    }

    /**
     * Reads only the first child; a node whose local name is not entry 4 raises XmlException with
     * entry 3 as message.
     */
    public static UriLink fromNode(Node node) throws XmlException {
        if (node.getLocalName().equals(names[4])) {
            UriLink result = new UriLink();
            result.setNode(node);
            Node target = node.getChildNodes().item(0);
            if (target != null) {
                result.setValue(XmlSerializer.passThrough(target.getNodeValue()));
            } else {
                result.setValue("");
            }
            return result;
        } else {
            throw new XmlException(names[3]);
        }
    }

    // Decodes the obfuscated string table, which is split over two encoded strings.
    static {
        String t = "";
        int l = t.length();
        int i = 0;
        String[] r = new String[6];
        char s = '\f';
        int a = -1;
        // Mode -1 decodes the first source string with key 38; when it runs out, the second string
        // is loaded, key becomes 109 and mode 0 reads it until the end.
        if (l > 0) outer:
        do {
            int key = 38;
            a += 1;
            String z = t.substring(a, a + s);
            int mode = -1;
            while (true) {
                char[] d = z.toCharArray();
                for (int j = 0, k = d.length; k > j; ++j) {
                    char b = d[j];
                    int i1;
                    switch (j % 7) {
                        case 0:  i1 = 5;  break;
                        case 1:  i1 = 65; break;
                        case 2:  i1 = 51; break;
                        case 3:  i1 = 80; break;
                        case 4:  i1 = 55; break;
                        case 5:  i1 = 48; break;
                        default: i1 = 17; break;
                    }
                    // Per-char key is key ^ i1 with i1 chosen by j mod 7; for j = 0 this is 38 ^ 5
                    // = 35 in the first string and 109 ^ 5 = 104 in the second.
                    d[j] = (char) (b ^ (key ^ i1));
                }
                z = (new String(d)).intern();
                switch (mode) {
                    case 0:
                        r[i++] = z;
                        a += s;
                        if (l > a) {
                            s = t.charAt(a);
                            break;
                        }
                        break outer;
                    default:
                        r[i++] = z;
                        a += s;
                        if (l > a) {
                            s = t.charAt(a);
                            continue outer;
                        }
                        // Resets the cursor so the second string starts with a fixed 12-char
                        // slice, like the first.
                        t = "";
                        l = t.length();
                        s = '\f';
                        a = -1;
                        break;
                }
                key = 109;
                z = t.substring(a += 1, a + s);
                mode = 0;
            }
        } while (true);
        names = r;
        tagName = names[0];
    }
}
