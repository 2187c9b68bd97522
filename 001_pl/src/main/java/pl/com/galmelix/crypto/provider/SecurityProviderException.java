package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.common.utils.CryptoException;

/** A security provider (JCA/CAPI) failed an operation; a coded exception like ProviderException. */
public class SecurityProviderException extends CryptoException {
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors keep the message; the second also carries the underlying failure as its
     * cause.
     */
    public SecurityProviderException(String message) {
        super(message);
    }

    public SecurityProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
