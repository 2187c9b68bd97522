package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

/**
 * Base of the signers the SigningAdapter drives: the properties of the signature being made, the
 * result it fills in, and the password container, listener and certificate factory it is given.
 */
public abstract class SignerAdapter extends SecureAdapterBase {
    /**
     * Null until a subclass sets them; the signer reads the signature's settings from the first
     * and writes its outcome into the second.
     */
    protected SigningProperties signingProperties;
    protected SigningResultWrapper signingResult;

    /**
     * The signer reports into this wrapper rather than through a return value, so it has to be set
     * before the signer runs.
     */
    public void setResultWrapper(SigningResultWrapper signingResult) {
        this.signingResult = signingResult;
    }

    public void setCertificateFactory(CertificateInfoWrapperFactory factory) {
        setCertificateInfoWrapperFactory(factory);
    }

    /**
     * Named as an add, but it passes the listener to the base's setActionListener.
     */
    public void addActionListener(IAdapterActionListener listener) {
        setActionListener(listener);
    }
}
