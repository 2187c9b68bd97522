/*
 * Stand-in for iaik.pkcs.pkcs11.TokenException of the IAIK PKCS#11 Wrapper (not served by any
 * registry): the base of the wrapper's checked exceptions. Only what the project's callers use.
 */
package iaik.pkcs.pkcs11;

public class TokenException extends Exception {

    private static final long serialVersionUID = 1L;

    public TokenException() {
        super();
    }

    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
