package pl.com.galmelix.xml.digest;

import java.util.ArrayList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlSecurityMethod;

/**
 * The transforms of a signature {@link Reference}: each transform (an {@link XmlSecurityMethod}, e.g. the enveloped
 * signer's {@link XPathQuery}) written in the order added. The element name is the class's string table (the packed
 * table is empty here: hidden).
 */
public class Transforms extends BaseXmlNode {

    /** Hidden element name (the packed table is empty here). */
    private static final String[] strings = new String[1];

    /**
     * Transforms are written in the order added, and XML Signature applies them in document order.
     * Reordering the calls changes the digest.
     */
    private final ArrayList<XmlSecurityMethod> transforms = new ArrayList<XmlSecurityMethod>();

    public void addTransform(XmlSecurityMethod transform) {
        transforms.add(transform);
    }

    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(prefix + strings[0]);
        // An empty list still writes the opening and closing tags with nothing between them.
        writer.writeBlankLine(true);
        for (XmlSecurityMethod transform : transforms) {
            // Transforms receive no prefix, only the indent and encoding.
            writer.writeRawBytes(transform.writeAttribute(indent, encoding));
        }
        writer.writeTag(prefix + strings[0]);
        return writer.toByteArray();
    }
}
