package pl.com.galmelix.crypto.library;

/** Content encryption algorithms of an enveloped (encrypted) file. */
public enum EncryptionType {
    /**
     * When no type is set, EncryptingAdapter uses AES, as AES-256-CBC.
     */
    AES,
    DES3EDE;
}
