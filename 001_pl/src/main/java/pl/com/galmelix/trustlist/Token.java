/*
 * An XML value element that holds a token string. Its static block decodes two strings: the public
 * kind constant comes from one, and the other is passed with every toBytes call.
 */
package pl.com.galmelix.trustlist;

import pl.com.galmelix.xml.security.XmlValueElement;

public class Token extends XmlValueElement {

    /**
     * Set from strings[1] once decoding finishes, so it is fixed for as long as the class is
     * loaded.
     */
    public static final String kind;

    private static final String[] strings;

    static {

        // Two slots, one for each decoded segment; a third segment would throw
        // ArrayIndexOutOfBoundsException.
        String[] buffer = new String[2];
        int bufferIndex = 0;

        // decode the XOR-encoded, length-prefixed strings
        String content = "";
        int length = content.length();
        char key = 11;
        char[] ba = null;

        int index = -1;
        // The first segment's length is the initial key 11, and each later segment is preceded by
        // one char that gives its length.
        while (length > 0) {

            index++;
            String value = content.substring(index, index + key);

            ba = value.toCharArray();
            int j = 0;
            int l = ba.length;

            // Each char is XORed with 45 XOR one of seven constants, chosen by its position modulo
            // 7, and the pattern restarts for every segment.
            do {
                switch(j % 7) {
                    case 0: ba[j] ^= (45 ^ 104); break;
                    case 1: ba[j] ^= (45 ^ 117); break;
                    case 2: ba[j] ^= (45 ^ 14); break;
                    case 3: ba[j] ^= (45 ^ 88); break;
                    case 4: ba[j] ^= (45 ^ 23); break;
                    case 5: ba[j] ^= (45 ^ 121); break;
                    default: ba[j] ^= (45 ^ 55); break;
                }
                j++;
            } while (j < l);

            buffer[bufferIndex++] = new String(ba).intern();
            index += key;
            if (index < length) {
                key = content.charAt(index);
            } else {
                break;
            }
        }

        strings = buffer;

        kind = strings[1];
    }

    /**
     * The inherited element is created empty first, and the value is then stored through setValue.
     */
    public Token(String value) {
        super();
        setValue(value);
    }

    /**
     * Passes strings[0] as the first argument of the inherited three-argument toBytes, together
     * with the caller's password hash and HMAC algorithm name.
     */
    public byte[] toBytes(String passwordHash, String hmacAlg) {

        return toBytes(strings[0], passwordHash, hmacAlg);
    }

}
