/*
 * Builds an authentication-style token: the login and password are joined, the bytes are
 * Base64-encoded, and PREFIX is put in front. PREFIX is built once when the class loads, by
 * XOR-ing each character with 79 ^ mask, with mask chosen by index mod 7.
 */
package pl.com.galmelix.cache;

import java.util.Base64;

public class TokenEncoder {

    private static final String PREFIX;

    // The prefix is stored XOR-ed with a key and a rotating table
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 38;
                    break;
                case 4:
                    mask = 2;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (79 ^ mask));
            index++;
        } while (index < chars.length);
        PREFIX = new String(chars).intern();
    }

    /**
     * Returns null when either argument is null, instead of producing a partial token.
     */
    public static String encodeToken(String login, String password) {
        if (login == null || password == null) {
            return null;
        }
        // getBytes uses the platform default charset, so logins or passwords with non-ASCII
        // characters can give different tokens on different JVMs.
        String token = Base64.getEncoder().encodeToString((login + "" + password).getBytes());
        return PREFIX + token;
    }
}
