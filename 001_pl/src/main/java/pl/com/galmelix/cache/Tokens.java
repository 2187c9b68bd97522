/*
 * Builds a token from the tag held in TimeUtils: when a tag is set, the uuid is used as it is, and
 * otherwise the uuid and the suffix are Base64-encoded together.
 */
package pl.com.galmelix.cache;

import java.util.Base64;

public class Tokens {

    private static final String prefix = "";

    public static String buildToken(String uuid, String suff) {
        String tag = TimeUtils.getTag();
        String end = uuid;
        // without a tag both parts are required and encoded together
        if (tag == null) {
            if (uuid == null || suff == null) {
                return null;
            }
            // getBytes uses the platform default charset, so the encoding can differ between
            // platforms.
            end = Base64.getEncoder().encodeToString((uuid + "" + suff).getBytes());
        }
        return prefix + end;
    }
}
