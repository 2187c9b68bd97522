/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Exception of the IAIK PKCS#11 Wrapper (not served
 * by any registry): a PKCS#11 function returned an error code (CKR_*). Only what the project's
 * callers use; the message is the code's name, as the JDK's own wrapper gives it.
 */
package iaik.pkcs.pkcs11.wrapper;

import iaik.pkcs.pkcs11.TokenException;

public class PKCS11Exception extends TokenException {

    private static final long serialVersionUID = 1L;

    private final long errorCode;

    public PKCS11Exception(long errorCode) {
        super(new sun.security.pkcs11.wrapper.PKCS11Exception(errorCode, null).getMessage());
        this.errorCode = errorCode;
    }

    PKCS11Exception(sun.security.pkcs11.wrapper.PKCS11Exception cause) {
        super(cause.getMessage(), cause);
        this.errorCode = cause.getErrorCode();
    }

    public long getErrorCode() {
        return errorCode;
    }
}
