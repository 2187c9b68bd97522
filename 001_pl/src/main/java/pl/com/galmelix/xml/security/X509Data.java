package pl.com.galmelix.xml.security;

import java.util.ArrayList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The X509Data of a signature's key info: the certificates it carries.
 */
public class X509Data extends BaseXmlNode {

    private ArrayList<X509CertificateValue> certificates = new ArrayList<X509CertificateValue>();

    public X509Data() {
    }

    /**
     * Returns the live list, not a copy. Callers such as Codec add certificates to it directly.
     */
    public ArrayList<X509CertificateValue> getCertificates() {
        return certificates;
    }

    /** Written as a KeyInfo holding this X509Data (XML-DSig names, each with the prefix). */
    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // X509Data is nested inside KeyInfo, and the two are closed in reverse order below.
        writer.writeIndentedValue(prefix + "KeyInfo", true);
        writer.writeIndentedValue(prefix + "X509Data", true);
        // Each certificate is written as its own element, in list order. An empty list writes an
        // empty X509Data.
        for (X509CertificateValue certificate : certificates) {
            writer.writeRawBytes(certificate.toBytesJoined(prefix, "X509Certificate", indent, encoding));
        }
        writer.writeTag(prefix + "X509Data");
        writer.writeTag(prefix + "KeyInfo");
        return writer.toByteArray();
    }
}
