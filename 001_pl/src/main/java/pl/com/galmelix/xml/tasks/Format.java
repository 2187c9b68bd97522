/*
 * Holds a single text value for a format element and tells which family that value belongs to.
 * decode checks the element's local name, then takes the first child's text through
 * XmlSerializer.passThrough. encodeXML writes the value back under the name in slot 10, which is
 * also DEFAULT_FORMAT_URI. isXAdES, isPAdES and isRSA compare the value with fixed entries of
 * LOOKUP_NAMES, and DataObject.getInitialized() decides how many entries each of them compares.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class Format extends XmlValueElement {

    public static final String DEFAULT_FORMAT_URI;

    private static void lookupNames0(String[] strArr) {
        // The second call starts where the first one stopped, so the 14-slot array fills in order.
        int next = decodeNames("", '\r', 84, strArr, 0);
        decodeNames("", '\u0011', 21, strArr, next);
    }

    // Decodes XOR-encoded segments of data into target from index on; every segment after
    // the first is preceded by a char holding its length. Returns the next free index.
    private static int decodeNames(String data, int firstLength, int seed, String[] target, int index) {
        int[] keys = {78, 13, 50, 54, 99, 36, 67};
        int length = firstLength;
        int position = 0;
        while (data.length() > 0) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int p = 0; p < chars.length; p++) {
                chars[p] = (char) (chars[p] ^ (seed ^ keys[p % 7]));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
        return index;
    }

    private static final String[] LOOKUP_NAMES;

    static {
        // Fourteen slots, and some method of this class reads each index from 0 to 13.
        String[] strArr = new String[14];
        lookupNames0(strArr);
        LOOKUP_NAMES = strArr;
        DEFAULT_FORMAT_URI = LOOKUP_NAMES[10];
    }

    private static String[] getLookupNames() {
                return LOOKUP_NAMES;
    }

    public Format() {
    }

    /**
     * Sets the value directly, so the family checks work on an instance built here without going
     * through decode.
     */
    public Format(String str) {
        this.value = str;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(getLookupNames()[10], indent, encoding);
    }

    public static Format decode(Node node) throws XmlException {
        // Only an element with the expected local name is accepted; any other makes decode throw
        // XmlException with slot 11 as its message.
        if (node.getLocalName().equals(getLookupNames()[1])) {
            Format format = new Format();
            format.setNode(node);
            // The text is read from the first child node only, so text split across several
            // children, or text after a leading comment, is not picked up.
            format.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return format;
        }
        throw new XmlException(getLookupNames()[11]);
    }

    /**
     * Calls this.value.equals, so the value must be set first. With the flag true, the method
     * returns true if the value equals slot 5, 7, 2 or 13; with it false, only slot 5 is compared.
     * Example: a value equal to slot 7 fails the first test and passes the second, then reaches
     * equals = true. So it yields true when the flag is set and false when it is not.
     */
    public boolean isXAdES() {
        boolean initialized = DataObject.getInitialized();
        boolean equals = this.value.equals(getLookupNames()[5]);
        if (initialized) {
            if (!equals) {
                equals = this.value.equals(getLookupNames()[7]);
                if (!initialized) {
                    return equals;
                }
                if (!equals) {
                    equals = this.value.equals(getLookupNames()[2]);
                    if (!initialized) {
                        return equals;
                    }
                    if (!equals) {
                        equals = this.value.equals(getLookupNames()[13]);
                        if (!initialized) {
                            return equals;
                        }
                        if (!equals) {
                            return false;
                        }
                    }
                }
            }
            equals = true;
        }
        return equals;
    }

    /**
     * Uses the same scheme as isXAdES over slots 6, 3, 8, 9 and 12; when the flag is false, only
     * slot 6 decides.
     */
    public boolean isPAdES() {
        boolean initialized = DataObject.getInitialized();
        boolean equals = this.value.equals(getLookupNames()[6]);
        if (initialized) {
            if (!equals) {
                equals = this.value.equals(getLookupNames()[3]);
                if (!initialized) {
                    return equals;
                }
                if (!equals) {
                    equals = this.value.equals(getLookupNames()[8]);
                    if (!initialized) {
                        return equals;
                    }
                    if (!equals) {
                        equals = this.value.equals(getLookupNames()[9]);
                        if (!initialized) {
                            return equals;
                        }
                        if (!equals) {
                            equals = this.value.equals(getLookupNames()[12]);
                            if (!initialized) {
                                return equals;
                            }
                            if (!equals) {
                                return false;
                            }
                        }
                    }
                }
            }
            equals = true;
        }
        return equals;
    }

    /**
     * Uses the same scheme over slots 4 and 0; with the flag false only slot 4 is compared, so a
     * value equal to slot 0 then gives false.
     */
    public boolean isRSA() {
        boolean initialized = DataObject.getInitialized();
        boolean equals = this.value.equals(getLookupNames()[4]);
        if (initialized) {
            if (!equals) {
                equals = this.value.equals(getLookupNames()[0]);
                if (!initialized) {
                    return equals;
                }
                if (!equals) {
                    return false;
                }
            }
            equals = true;
        }
        return equals;
    }
}
