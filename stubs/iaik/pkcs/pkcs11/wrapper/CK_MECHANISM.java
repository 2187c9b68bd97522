/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.CK_MECHANISM of the IAIK PKCS#11 Wrapper (not served by
 * any registry): a mechanism (CKM_*) and its parameter. PKCS11 hands it on as the JDK's
 * sun.security.pkcs11.wrapper.CK_MECHANISM.
 */
package iaik.pkcs.pkcs11.wrapper;

public class CK_MECHANISM {

    public long mechanism;

    public Object pParameter;

    public CK_MECHANISM() {
    }
}
