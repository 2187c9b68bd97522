package pl.com.galmelix.crypto.provider.pkcs11;

import java.io.File;

/**
 * The SoftHSM2 token of the PKCS#11 tests: made once per test JVM by the project's
 * stubs/softhsm/make-token.sh in target/softhsm, where the surefire settings point SOFTHSM2_CONF.
 */
public final class SoftHsmToken {

    public static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";
    public static final String PIN = "1234";
    public static final File DIR = new File("target/softhsm");

    /**
     * Guarded by make()'s class lock; one token made serves every later test in the JVM.
     */
    private static boolean made;

    private SoftHsmToken() {
    }

    /** Makes the token unless done; false when SoftHSM2 is not installed. */
    public static synchronized boolean make() throws Exception {
        // Checked before made, so a machine without the module always gets false and never runs
        // the script.
        if (!new File(MODULE).isFile()) {
            return false;
        }
        if (!made) {
            // Errors are merged into the output, which is read to the end before waitFor. The
            // script cannot block on a full pipe, and its output goes into the failure message.
            Process p = new ProcessBuilder("bash", "stubs/softhsm/make-token.sh", DIR.getPath(), PIN).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("make-token.sh failed: " + output);
            }
            // Set only after exit code 0; a failed run throws, and the next call tries again.
            made = true;
        }
        return true;
    }
}
