package pl.com.galmelix.xml.cert;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * A certificate of a trust-list digital identity (ETSI TS 119 612 DigitalId/X509Certificate): the element's text,
 * the DER certificate in Base64.
 */
public class CertificateValue extends BaseXmlNode {

    private String value;

    /** The element's text as read (Base64, may hold line breaks). */
    public String getValue() {
        return value;
    }

    /** The certificate in Base64 without the white space of the document. */
    public String toBase64() {
        // Strips all white space, including line breaks. For example, "AB\n  CD" becomes "ABCD".
        return value == null ? null : value.replaceAll("\\s", "");
    }

    public static CertificateValue parse(Node node) {
        CertificateValue certificate = new CertificateValue();
        certificate.setNode(node);
        // getTextContent joins the text of all descendants, not only the first text node.
        certificate.value = node.getTextContent();
        return certificate;
    }
}
