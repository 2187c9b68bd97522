package pl.com.galmelix.xml.security;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The digest method of a reference (the enveloped signer's reference, {@code link.Link}, the XAdES data object
 * elements): an empty element whose algorithm is an attribute. The attribute name is the class's string table
 * (the packed table is empty here: hidden).
 */
public class Properties2 extends BaseXmlNode {

    /** Hidden algorithm attribute name (the packed table is empty here). */
    private static final String[] strings = new String[1];

    private String algorithm;

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /** Writes the element under the name its parent gives. */
    public byte[] toBytes(String name, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(name);
        // The algorithm is written as held, even when parse found no attribute.
        writer.writeAttribute(strings[0], algorithm);
        writer.writeBlankLine(false);
        writer.writeTag(name);
        return writer.toByteArray();
    }

    public static Properties2 parse(Node node) throws XmlException {
        Properties2 properties = new Properties2();
        properties.setNode(node);
        // A missing attribute leaves the algorithm null instead of failing the parse.
        Node attribute = node.getAttributes().getNamedItem(strings[0]);
        properties.algorithm = attribute != null ? attribute.getNodeValue() : null;
        return properties;
    }
}
