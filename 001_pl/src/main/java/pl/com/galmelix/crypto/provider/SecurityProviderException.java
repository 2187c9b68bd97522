package pl.com.galmelix.crypto.provider;

/** A security provider (JCA/CAPI) failed an operation. */
public class SecurityProviderException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecurityProviderException(String message) {
        super(message);
    }

    public SecurityProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
