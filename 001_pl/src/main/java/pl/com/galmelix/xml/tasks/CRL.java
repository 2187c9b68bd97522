package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The CRL a certificate was checked against, as a verification result reports it: its number and this-update time.
 * Element and child names are the class's string table (the packed table is empty here: hidden).
 */
public class CRL extends BaseXmlNode {

    /** Hidden element name, child names and message (the packed table is empty here). */
    private static final String[] strings = new String[4];

    private Serial crlSerialNumber;

    private CRLThisUpdate crlThisUpdate;


    public Serial getCrlSerialNumber() {
        return crlSerialNumber;
    }

    public CRLThisUpdate getCrlThisUpdate() {
        return crlThisUpdate;
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // Both parts are optional. Only the parts that are set are written, the serial number
        // always before the this-update time.
        writer.writeIndentedValue(strings[0], ready);
        if (crlSerialNumber != null) {
            writer.writeRawBytes(crlSerialNumber.encodeXML(indent, encoding));
        }
        if (crlThisUpdate != null) {
            writer.writeRawBytes(crlThisUpdate.encodeXML(indent, encoding));
        }
        writer.writeTag(strings[0]);
        return writer.toByteArray();
    }

    public static CRL decode(Node node) throws XmlException {
        // A node of any other name is rejected with the class's message before its children are
        // looked at.
        if (!node.getLocalName().equals(strings[0])) {
            throw new XmlException(strings[3]);
        }
        CRL element = new CRL();
        element.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            // Nodes with no local name, such as whitespace text, are skipped so the comparisons
            // below never see null.
            if (name == null) {
                continue;
            }
            // Each child is matched on its own. A repeated child overwrites the earlier value, and
            // unknown children are ignored.
            if (name.equals(strings[1])) {
                element.crlSerialNumber = Serial.decode(children.item(i));
            }
            if (name.equals(strings[2])) {
                element.crlThisUpdate = CRLThisUpdate.decode(children.item(i));
            }
        }
        return element;
    }
}
