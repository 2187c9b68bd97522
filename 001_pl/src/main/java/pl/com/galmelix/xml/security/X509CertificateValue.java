package pl.com.galmelix.xml.security;

/**
 * A certificate (base64 DER) held in a signature's {@link X509Data}.
 */
public class X509CertificateValue extends XmlValueElement {

    /**
     * The value starts null. While it is null, writing adds no text to the element.
     */
    public X509CertificateValue() {
    }
}
