package pl.com.galmelix.xml.g.envelope;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The child of an {@link Envelope}, after its header or body.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class Meta extends BaseXmlNode {

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] serialize(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            // Canonical form keeps comments and drops the XML declaration. The checked exception
            // is rethrown unchecked because serialize declares none.
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    /**
     * Keeps only the DOM node; serialize writes it back from that node.
     */
    public static Meta parse(Node node) throws XmlException {
        Meta element = new Meta();
        element.setNode(node);
        return element;
    }
}
