package pl.com.galmelix.crypto.library;

/** What a certificate's key is for: signatures of a person, a seal of an organisation, or a web server (SSL). */
public enum CertificateUsage {
    SIGNATURES,
    SEAL,
    SSL
}
