package pl.com.galmelix.xml.dom;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The first child of a {@link Link}.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class Layout extends BaseXmlNode {

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] serialize(String prefix, String indent, String encoding) {
        // A fresh writer per call keeps repeated serializations independent of each other.
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            // Canonicalization with comments reproduces the node as read, so nothing is
            // reformatted or dropped.
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            // The checked exception is wrapped unchecked, with its message and cause, to keep a
            // plain signature.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    /**
     * Wraps the node and index only; no child of the node is read or checked.
     */
    public static Layout parse(Node node, int index) throws XmlException {
        Layout element = new Layout();
        element.setNode(node);
        element.setIndex(index);
        return element;
    }
}
