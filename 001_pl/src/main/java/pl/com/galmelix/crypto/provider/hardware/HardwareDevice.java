/*
 * Wraps one PKCS#11 module file: open connects to the module and initializes it, and close
 * finalizes it. Calling close before open does nothing.
 */
package pl.com.galmelix.crypto.provider.hardware;

import java.io.IOException;

import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

/** A PKCS#11 module file: opening loads and initializes the module, closing finalizes it. */
public class HardwareDevice {
    private final String modulePath;
    private PKCS11 pkcs11;

    public HardwareDevice(String modulePath) {
        this.modulePath = modulePath;
    }

    public void open() throws IOException, PKCS11Exception {
        pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
        pkcs11.C_Initialize(null);
    }

    public void close() throws PKCS11Exception {
        if (pkcs11 != null) {
            // If finalizing throws, the reference is kept and close can be called again. After
            // success it is cleared, so a second close does nothing.
            pkcs11.C_Finalize(null);
            pkcs11 = null;
        }
    }
}
