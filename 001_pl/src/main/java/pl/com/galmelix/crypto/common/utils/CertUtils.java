package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;

/** Certificate helpers of the signing library: comparing encoded certificates. */
public final class CertUtils {

    private CertUtils() {
    }

    /** The two DER encodings are the same certificate. */
    public static boolean sameCertificate(byte[] first, byte[] second) {
        // A null on either side gives false, even two nulls. Otherwise the bytes are compared one
        // by one.
        return first != null && second != null && Arrays.equals(first, second);
    }
}
