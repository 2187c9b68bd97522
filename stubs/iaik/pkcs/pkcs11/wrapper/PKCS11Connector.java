/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Connector of the IAIK PKCS#11 Wrapper (not served by
 * any registry): connects to a PKCS#11 module (a native library such as SoftHSM2's
 * /usr/lib/softhsm/libsofthsm2.so) through the JDK's own wrapper, sun.security.pkcs11.wrapper
 * (module jdk.crypto.cryptoki; needs --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED).
 */
package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;

public class PKCS11Connector {

    private PKCS11Connector() {
    }

    /**
     * Loads the module at the given path; it must still be started with C_Initialize.
     */
    public static PKCS11 connectToPKCS11Module(String pkcs11ModulePath) throws IOException {
        return PKCS11.connect(pkcs11ModulePath);
    }
}
