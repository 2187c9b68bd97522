package pl.com.galmelix.crypto.library;

/** What a certificate's key is for: signatures of a person or a seal of an organisation. */
public enum CertificateUsage {
    SIGNATURES,
    SEAL
}
