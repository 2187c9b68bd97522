/*
 * Serializes an element into bytes: it writes prefix plus strings[1] first and prefix plus
 * strings[0] last. Between them go the header's and body's own serialized bytes, each when
 * present. The static block fills the string table and KEY once, at class load.
 */
package pl.com.galmelix.xml.dom;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignedElement extends XmlBase {
    protected Header2 header = null;
    protected Body body = null;

    public byte[] sign(String prefix, String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        // When Config reports disabled, the header is skipped but the body is still written.
        boolean disabled = Config.isDisabled();
        xmlWriter.writeIndented(prefix + strings[1]);
        if (!disabled) {
            if (header != null) {
                // Nested parts get the same prefix, indent and encoding, and their returned bytes
                // are copied in unchanged.
                xmlWriter.writeRawBytes(header.sign(prefix, indent + "", encoding));
            }
        }
        if (body != null) {
            xmlWriter.writeRawBytes(body.sign(prefix, indent + "", encoding));
        }
        xmlWriter.writeTag(prefix + SignedElement.strings[0]);
        return  xmlWriter.toByteArray();
    }

    public static final String KEY;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk is 12 chars long, and each later chunk is preceded by one char holding
        // its length.
        char chunkLength = '\f';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                // Each char is XORed with 17 ^ mask, and the mask cycles through seven values by
                // position; position 0 uses 17 ^ 62 = 47.
                chars[j] = (char) (chars[j] ^ (17 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk; the char found there is the next length, which offset++ at the
            // loop top steps over.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
        // KEY is the same entry that sign writes as its closing tag.
        KEY = strings[0];
    }
}
