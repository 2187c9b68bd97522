package pl.com.galmelix.crypto.provider;

/** The outcome of generating a key or a certificate request on a provider. */
public class KeyGenResult {
}
