/*
 * Models an element whose text acts as a boolean flag. decode checks the local name, keeps the raw
 * text through setValue, and sets the flag only when the text equals one table entry, ignoring
 * case. encodeXML writes the stored string under elementName, not the flag, so isTrue and the
 * written text come from separate fields that only decode keeps in step.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class Compression extends XmlValueElement {

    /**
     * Starts false, so a freshly built instance or an element with no text reports false.
     */
    private boolean value;
    {
      value = false;
    }

    public boolean isTrue() {
        return this.value;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(elementName, indent, encoding);
    }

    public static Compression decode(Node node) throws XmlException {
        if (!node.getLocalName().equals(strings[3])) {
            throw new XmlException(strings[1]);
        }
        Compression ret = new Compression();
        ret.setNode(node);

        Node textNode = node.getChildNodes().item(0);
        if (textNode != null) {
            String strValue = XmlSerializer.passThrough(textNode.getNodeValue());
            ret.setValue(strValue);
            // Matching ignores case, so any casing of the entry sets the flag; any other text,
            // including an empty string, leaves it false.
            if (strValue.equalsIgnoreCase(strings[2])) {
                // Set directly because there is no setter for the flag; the static method can
                // reach the private field of its own class.
                ret.value = true;
            } else {
                ret.value = false;
            }
        } else {
            // With no child node, a fixed table entry is stored as the text, while the flag keeps
            // its initial false.
            ret.setValue(strings[4]);
        }
        return ret;
    }

    private static final String[] strings;

    public static final String elementName;

    // Decodes the string table: length-prefixed chunks XOR-ed with a key and
    // a rotating seven-entry mask, read from two source strings in turn.
    static {
        String str, str2 = "";
        int ptr = -1, len = str2.length();
        int modulus = 11, off = 0x32;
        String[] decrypted = new String[5];
        int mode = -1, idx = 0;

        while (str2.length() > 0) {
            ptr++;
            str = str2.substring(ptr, ptr + modulus);
            char[] chars = str.toCharArray();
            int chary = 0;
            do {
                chars[chary] = (char) (chars[chary] ^ (off ^ (chary % 7 == 0 ? 0x13 : chary % 7 == 1 ? 0x26 : chary % 7 == 2 ? 0x62 : chary % 7 == 3 ? 0x1f : chary % 7 == 4 ? 0x5e : chary % 7 == 5 ? 0x5b : 0x30)));
                chary++;
            } while (chary < chars.length);
            str = new String(chars).intern();
            decrypted[idx++] = str;
            ptr += modulus;
            if (ptr < len) {
                modulus = str2.charAt(ptr);
            } else if (mode == 0) {
                break;
            } else {
                str2 = "";
                len = "".length();
                modulus = 11;
                ptr = -1;
                off = 0x3b;
                mode = 0;
            }
        }
        strings = decrypted;
        elementName = strings[0];
    }
}
