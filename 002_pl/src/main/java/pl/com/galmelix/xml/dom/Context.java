package pl.com.galmelix.xml.dom;

import org.apache.xml.security.c14n.CanonicalizationException;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The XML content of a time stamp ({@link pl.com.galmelix.xml.dom.base.BaseElement}'s, written when it has no
 * encapsulated one). Kept as read and written back unchanged (its element name is hidden).
 */
public class Context extends BaseXmlNode {

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] sign(String prefix, String indent, String encoding) {
        // The node must be set through setNode first, because this class has no parse method.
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
}
