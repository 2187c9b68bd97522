package pl.com.galmelix.crypto.provider.pkcs11;

import java.io.File;
import java.io.FileInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;

/**
 * The SoftHSM2 token of the PKCS#11 tests: made once per test JVM by the project's
 * stubs/softhsm/make-token.sh in target/softhsm, where the surefire settings point SOFTHSM2_CONF.
 */
public final class SoftHsmToken {

    public static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";
    public static final String PIN = "1234";
    public static final File DIR = new File("target/softhsm");

    private static boolean made;

    private SoftHsmToken() {
    }

    /** Makes the token unless done; false when SoftHSM2 is not installed. */
    public static synchronized boolean make() throws Exception {
        if (!new File(MODULE).isFile()) {
            return false;
        }
        if (!made) {
            Process p = new ProcessBuilder("bash", "stubs/softhsm/make-token.sh", DIR.getPath(), PIN).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("make-token.sh failed: " + output);
            }
            made = true;
        }
        return true;
    }

    /** Whether the signature is a SHA256withRSA signature of the data by the token's key, checked with its certificate. */
    public static boolean verifies(byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        try (FileInputStream in = new FileInputStream(new File(DIR, "cert.der"))) {
            verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        verifier.update(data);
        return verifier.verify(signature);
    }
}
