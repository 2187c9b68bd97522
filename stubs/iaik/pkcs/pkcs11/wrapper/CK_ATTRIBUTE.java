/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE of the IAIK PKCS#11 Wrapper (not served by
 * any registry): one attribute of a template, its type (CKA_*) and value. PKCS11 hands it on as
 * the JDK's sun.security.pkcs11.wrapper.CK_ATTRIBUTE.
 */
package iaik.pkcs.pkcs11.wrapper;

public class CK_ATTRIBUTE {

    public long type;

    public Object pValue;

    public CK_ATTRIBUTE() {
    }

    @Override
    public String toString() {
        return "CK_ATTRIBUTE type=0x" + Long.toHexString(type) + " pValue=" + pValue;
    }
}
