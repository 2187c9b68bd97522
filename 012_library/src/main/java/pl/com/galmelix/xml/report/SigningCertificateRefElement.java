package pl.com.galmelix.xml.report;

/**
 * The reference to the signing certificate the signature carries.
 */
public class SigningCertificateRefElement extends ReportElement {

    public SigningCertificateRefElement() {
    }

    /**
     * The certificate reference is stored as text, not as a certificate object.
     */
    public SigningCertificateRefElement(Object value) {
        super(value);
    }
}
