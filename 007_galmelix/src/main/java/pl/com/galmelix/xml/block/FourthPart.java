package pl.com.galmelix.xml.block;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The fourth part of a {@link RecordElement}.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class FourthPart extends BaseXmlNode {

    /** Hidden element name (the packed table is empty here). */
    private static final String[] strings = new String[1];

    /** The element's name, as its parent looks for it. */
    public static final String elementName = strings[0];

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] toBytes(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            // The canonical form keeps comments, so the element is written back with them.
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            // Canonicalization errors become unchecked, as the method declares none; the original
            // exception stays the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    public static FourthPart fromNode(Node node) throws XmlException {
        FourthPart element = new FourthPart();
        element.setNode(node);
        return element;
    }
}
