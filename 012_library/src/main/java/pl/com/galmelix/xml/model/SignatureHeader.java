package pl.com.galmelix.xml.model;

/**
 * The header of a verification request: the signature's and the public key's algorithm and the
 * main certificate, copied into the signature container of the report.
 */
public class SignatureHeader {

    private TextValue signatureAlgorithm;
    private TextValue publicKeyAlgorithm;
    private TextValue mainCertificate;

    /**
     * Copied into the report's signature container along with the other two values.
     */
    public TextValue getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public TextValue getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(TextValue publicKeyAlgorithm) {
        this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    /** Optional. */
    public TextValue getMainCertificate() {
        // When this is null, the container's main certificate stays unset.
        return mainCertificate;
    }

    public void setMainCertificate(TextValue mainCertificate) {
        this.mainCertificate = mainCertificate;
    }
}
