package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/** Certificate helpers of the signing library: comparing encoded certificates, names for display. */
public final class CertUtils {

    private CertUtils() {
    }

    /** The two DER encodings are the same certificate. */
    public static boolean sameCertificate(byte[] first, byte[] second) {
        return first != null && second != null && Arrays.equals(first, second);
    }

    /** A distinguished name (RFC 2253) as people read it (RFC 1779 keywords, ", " between parts). */
    public static String toDisplayString(String name) {
        if (name == null) {
            return null;
        }
        try {
            return new X500Principal(name).getName(X500Principal.RFC1779);
        } catch (IllegalArgumentException e) {
            return name;
        }
    }
}
