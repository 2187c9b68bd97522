/*
 * Wraps one XML element's text as a string value. encodeXML writes it under the third entry of a
 * static string table, and decode builds an instance from a DOM node whose local name matches the
 * first entry, which is also tagName. The table is filled once by the static initializer at class
 * load, before any of these lookups can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SignatureAlgorithm extends XmlValueElement {
    public static final String tagName;
    private static final String[] strings;

    public SignatureAlgorithm() {
    }

    public SignatureAlgorithm(String value) {
        this.value = value;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return this.toBytes(strings[2], indent, encoding);
    }

    /**
     * A first child with the DataObject flag clear yields that child's text as the value. With no
     * first child, the value ends as null rather than an empty string.
     */
    public static SignatureAlgorithm decode(Node node) throws XmlException {
        boolean uninitialized = DataObject.isUninitialized();
        if (node.getLocalName().equals(strings[0])) {
            SignatureAlgorithm algorithm = new SignatureAlgorithm();
            algorithm.setNode(node);
            Node child = node.getChildNodes().item(0);

            if (uninitialized || child != null) {
                String value = XmlSerializer.passThrough(child.getNodeValue());
                algorithm.setValue(value);
                if (!uninitialized) {
                    return algorithm;
                }
            }

            // When the flag is set, this replaces any value read above.
            algorithm.setValue(null);
            return algorithm;
        } else {
            throw new XmlException(strings[1]);
        }
    }

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0012';
        int position = -1;

        // Chunks are length-prefixed. The first length is 18, so the first pass takes characters 0
        // to 17, position moves to 18 where the next length is read, and the following chunk
        // starts at 19.
        while (length > 0) {
            ++position;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                // Each character is combined with 39 and one of seven masks chosen by its index
                // modulo 7.
                chars[index] = (char) (chars[index] ^ (39 ^ mask));
                ++index;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }

        strings = decoded;
        tagName = strings[0];
    }
}
