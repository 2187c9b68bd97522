package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The revocation data a signature was verified with: the CRL and/or the OCSP response.
 * Element and child names are the class's string table (the packed table is empty here: hidden).
 */
public class RevocationInfo extends BaseXmlNode {

    /** Hidden element name, child names and message (the packed table is empty here). */
    private static final String[] strings = new String[4];

    public static final String tagName = strings[0];

    private CRL crl;

    private OCSPResponse ocspResponse;


    public CRL getCrl() {
        return crl;
    }

    public OCSPResponse getOcspResponse() {
        return ocspResponse;
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(strings[0], ready);
        if (crl != null) {
            writer.writeRawBytes(crl.encodeXML(indent, encoding));
        }
        if (ocspResponse != null) {
            writer.writeRawBytes(ocspResponse.encodeXML(indent, encoding));
        }
        writer.writeTag(strings[0]);
        return writer.toByteArray();
    }

    public static RevocationInfo decode(Node node) throws XmlException {
        if (!node.getLocalName().equals(strings[0])) {
            throw new XmlException(strings[3]);
        }
        RevocationInfo element = new RevocationInfo();
        element.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            if (name.equals(strings[1])) {
                element.crl = CRL.decode(children.item(i));
            }
            if (name.equals(strings[2])) {
                element.ocspResponse = OCSPResponse.decode(children.item(i));
            }
        }
        return element;
    }
}
