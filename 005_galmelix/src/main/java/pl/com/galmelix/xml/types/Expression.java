package pl.com.galmelix.xml.types;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The footer of a {@link pl.com.galmelix.xml.element.Section}.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class Expression extends BaseXmlNode {

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] serialize(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            // Comments are kept in the canonical output, so nothing parsed is lost on writing.
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            // The canonicalization failure is rethrown unchecked, and its message and cause are
            // kept.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    public static Expression parse(Node node) throws XmlException {
        Expression element = new Expression();
        // No validation: the given node is stored as it is.
        element.setNode(node);
        return element;
    }
}
