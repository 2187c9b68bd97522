package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The basic OCSP response an {@link OCSPResponseBytes} carries: its response data.
 * Element and child names are the class's string table (the packed table is empty here: hidden).
 */
public class BasicOCSPResponse extends BaseXmlNode {

    /** Hidden element name, child names and message (the packed table is empty here). */
    private static final String[] strings = new String[3];

    private OCSPResponseData ocspResponseData;


    public OCSPResponseData getOcspResponseData() {
        return ocspResponseData;
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // The data, when set, is written already encoded between this element's opening and
        // closing tags. A response without data still gives an empty element rather than an error.
        writer.writeIndentedValue(strings[0], ready);
        if (ocspResponseData != null) {
            writer.writeRawBytes(ocspResponseData.encodeXML(indent, encoding));
        }
        writer.writeTag(strings[0]);
        return writer.toByteArray();
    }

    public static BasicOCSPResponse decode(Node node) throws XmlException {
        // Only an element of this class's own name is accepted. Any other node fails with the
        // class's message before a child is read.
        if (!node.getLocalName().equals(strings[0])) {
            throw new XmlException(strings[2]);
        }
        BasicOCSPResponse element = new BasicOCSPResponse();
        element.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            // Nodes with no local name, such as text between elements, are skipped so the name
            // comparison never sees null.
            if (name == null) {
                continue;
            }
            if (name.equals(strings[1])) {
                // If this child occurs more than once, the last one read wins.
                element.ocspResponseData = OCSPResponseData.decode(children.item(i));
            }
        }
        return element;
    }
}
