/*
 * Supplies random bytes and hex strings from one shared SecureRandom, and every call that draws
 * bytes holds the class lock while doing so.
 */
package pl.com.galmelix.cache;

import java.security.SecureRandom;

import org.bouncycastle.util.encoders.Hex;

public class RandomBytes {
    private static final SecureRandom random = new SecureRandom();

    public static synchronized byte[] nextRandomBytes(int size) {
        byte[] result = new byte[size];
        random.nextBytes(result);
        return result;
    }

    /**
     * Draws ceil(size / 2) bytes, and each byte gives two hex digits, so an odd size such as 5
     * draws 3 bytes and returns 6 characters.
     */
    public static synchronized String randomHex(int size) {
        return Hex.toHexString(nextRandomBytes((int)Math.ceil((double)size / 2d)));
    }

    public static String randomHex32() {
        return randomHex(32);
    }

    public static byte[] randomShortBytes() {
        return nextRandomBytes(6);
    }
}
