package pl.com.galmelix.xml.dom;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The body of a {@link SignedElement} (an {@link XmlElement}'s child element).
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class Body extends BaseXmlNode {

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] sign(String prefix, String indent, String encoding) {
        // The prefix is not used. Output comes from the node as read, so nothing set on this
        // object changes it.
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            // This is rethrown unchecked so callers need not declare the canonicalization
            // exception.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    public static Body parse(Node node, int index) throws XmlException {
        Body element = new Body();
        element.setNode(node);
        element.setIndex(index);
        return element;
    }
}
