package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.cert.CertificateValue;

/**
 * The digital identity of a trust service or of a pointed-to list's signer (ETSI TS 119 612
 * ServiceDigitalIdentity): the certificates of its DigitalId children.
 */
public class DigitalIdentity extends BaseXmlNode {

    /** Hidden element names (the packed table is empty here): [0] DigitalId, [1] its certificate. */
    private static final String[] strings = new String[2];

    /**
     * getCertificates returns this list itself, so changes made by callers show up in
     * getCertificate.
     */
    private ArrayList<CertificateValue> certificates = new ArrayList<CertificateValue>();

    public ArrayList<CertificateValue> getCertificates() {
        return certificates;
    }

    /** The first certificate of the identity, null if it has none. */
    public CertificateValue getCertificate() {
        // Null when no certificate was found; later certificates are reachable only through
        // getCertificates.
        return certificates.isEmpty() ? null : certificates.get(0);
    }

    public static DigitalIdentity parse(Node node) {
        DigitalIdentity identity = new DigitalIdentity();
        identity.setNode(node);
        NodeList ids = node.getChildNodes();
        for (int i = 0; i < ids.getLength(); i++) {
            Node id = ids.item(i);
            // Only direct children with the DigitalId name are used; any other element is ignored.
            if (id.getLocalName() == null || !id.getLocalName().equals(strings[0])) continue;
            NodeList values = id.getChildNodes();
            // Every certificate under each DigitalId is kept, in document order, across all ids.
            for (int j = 0; j < values.getLength(); j++) {
                Node value = values.item(j);
                if (value.getLocalName() != null && value.getLocalName().equals(strings[1])) {
                    identity.certificates.add(CertificateValue.parse(value));
                }
            }
        }
        return identity;
    }
}
