package pl.com.galmelix.xml.elements;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.block.SignedProperties;

/**
 * The signed properties of a signature's qualifying properties ({@link XmlRequest}): kept as read
 * and written back unchanged.
 */
public class Header3 extends BaseXmlNode {

    /** Element names (hidden: 0 = the signed signature properties); left empty. */
    private static final String[] strings = new String[1];

    /** The signed signature properties: the child named by this class's table, null when none. */
    public SignedProperties getSignedSignatureProperties() {
        // The child is parsed again on every call. The first matching child is returned, and any
        // later ones are ignored.
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getLocalName() != null && n.getLocalName().equals(strings[0])) {
                try {
                    return SignedProperties.parse(n);
                } catch (XmlException e) {
                    // Callers see an IllegalStateException here rather than an XmlException.
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] encode(String prefix, String indent, String encoding) {
        // prefix and indent have no effect; the output is the node's canonical form.
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    /**
     * Only the node is kept; the signed signature properties are parsed on demand by their getter.
     */
    public static Header3 parse(Node node, int index) throws XmlException {
        Header3 header = new Header3();
        header.setNode(node);
        header.setIndex(index);
        return header;
    }
}
