/*
 * Percent-encodes a string character by character. ASCII letters, digits and the marks ! ' ( ) * -
 * . _ ~ are kept as they are, and '/' is also kept unless encodeSlash is set. Any other character
 * is written as its UTF-8 bytes, each one passed through toPercentHex. A null url throws
 * NullPointerException at url.length().
 */
package pl.com.galmelix.files;

public class UrlEncoder {

    private static final String SHORT_HEX_PREFIX;

    private UrlEncoder() {}

    private static String toPercentHex(int unsignedByte) {
        // Integer.toHexString produces lowercase digits without padding. Values below 16 yield one
        // digit and take the SHORT_HEX_PREFIX branch instead of "%".
        String hexString = Integer.toHexString(unsignedByte);
        if (hexString.length() == 1) {
            hexString = (new StringBuffer(SHORT_HEX_PREFIX)).append(hexString).toString();
        } else {
            hexString = (new StringBuffer("%")).append(hexString).toString();
        }
        return hexString;
    }

    public static String encode(String url, boolean encodeSlash) {
        StringBuffer encodedUrl = new StringBuffer();

        for (int i = 0; i < url.length(); ++i) {
            char ch = url.charAt(i);
            if (65 <= ch && ch <= 90) {
                encodedUrl.append(ch);
                continue;
            }

            if (97 <= ch && ch <= 122) {
                encodedUrl.append(ch);
                continue;
            }

            if (48 <= ch && ch <= 57) {
                encodedUrl.append(ch);
                continue;
            }

            switch (ch) {
                case '!':
                case '\'':
                case '(':
                case ')':
                case '*':
                case '-':
                case '.':
                case '_':
                case '~':
                    encodedUrl.append(ch);
                    continue;
                default:
            }

            if (!encodeSlash && ch == '/') {
                encodedUrl.append(ch);
                continue;
            }

            // Other ASCII characters become one byte. For example, a space is %20, and '/' with
            // encodeSlash set is %2f.
            if (ch <= 127) {
                encodedUrl.append(toPercentHex(ch));
                continue;
            }

            // Two-byte UTF-8 form. Example: é (233) gives 0xc0|3 and 0x80|0x29, which is %c3%a9.
            if (ch <= 2047) {
                encodedUrl.append(toPercentHex(0xc0 | ch >> 6));
                encodedUrl.append(toPercentHex(0x80 | ch & 0x3f));
                continue;
            }

            // A valid surrogate pair is combined into one code point and written as four bytes.
            // ++i consumes the low surrogate so the next pass does not see it again. Example:
            // U+1F600 gives %f0%9f%98%80.
            if (Character.isHighSurrogate(ch) && i + 1 < url.length() && Character.isLowSurrogate(url.charAt(i + 1))) {
                int codePoint = Character.toCodePoint(ch, url.charAt(++i));
                encodedUrl.append(toPercentHex(0xf0 | codePoint >> 18));
                encodedUrl.append(toPercentHex(0x80 | codePoint >> 12 & 0x3f));
                encodedUrl.append(toPercentHex(0x80 | codePoint >> 6 & 0x3f));
                encodedUrl.append(toPercentHex(0x80 | codePoint & 0x3f));
                continue;
            }

            // The remaining chars, including a surrogate without its partner, use the three-byte
            // form. Example: U+20AC (8364) gives 0xe2, 0x82 and 0xac, which is %e2%82%ac.
            encodedUrl.append(toPercentHex(0xe0 | ch >> 12));
            encodedUrl.append(toPercentHex(0x80 | ch >> 6 & 0x3f));
            encodedUrl.append(toPercentHex(0x80 | ch & 0x3f));
        }

        return encodedUrl.toString();
    }

    static {
        // Decodes the obfuscated string constant
        char[] chars = "".toCharArray();
        // SHORT_HEX_PREFIX is built by XORing each char with a key chosen by its position modulo
        // 5, then interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        SHORT_HEX_PREFIX = new String(chars).intern();
    }
}
