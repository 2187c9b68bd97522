package pl.com.galmelix.crypto.provider;

/**
 * The outcome of generating a key or a certificate request on a provider, or of looking a key up on the
 * providers (x509.KeyProviders, which calls it ProviderResult): status 2 = no provider holds the key.
 */
public class KeyGenResult {
    /**
     * There is no getter; the status stays 0 unless setStatus is called.
     */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
