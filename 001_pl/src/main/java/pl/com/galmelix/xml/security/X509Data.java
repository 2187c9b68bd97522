package pl.com.galmelix.xml.security;

import java.util.ArrayList;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * The X509Data of a signature's key info: the certificates it carries.
 */
public class X509Data extends BaseXmlNode {

    private ArrayList<X509CertificateValue> certificates = new ArrayList<X509CertificateValue>();

    public X509Data() {
    }

    public ArrayList<X509CertificateValue> getCertificates() {
        return certificates;
    }
}
