/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO of the IAIK PKCS#11 Wrapper (not served by
 * any registry): what C_GetTokenInfo tells of a token. Filled from the JDK's
 * sun.security.pkcs11.wrapper.CK_TOKEN_INFO; only the fields the project's callers read.
 */
package iaik.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO {

    public char[] label;

    public char[] manufacturerID;

    public char[] model;

    public char[] serialNumber;

    public long flags;

    CK_TOKEN_INFO(sun.security.pkcs11.wrapper.CK_TOKEN_INFO info) {
        this.label = info.label;
        this.manufacturerID = info.manufacturerID;
        this.model = info.model;
        this.serialNumber = info.serialNumber;
        this.flags = info.flags;
    }
}
