package pl.com.galmelix.xml.element2;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The settings of an element2 {@link Section}.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class Style extends BaseXmlNode {

    /** Guard table the element2 sections read before their work: the ordinary path runs while it is set. */
    private static int[] flags = new int[0];

    /**
     * Returns the array itself, so a caller that modifies it changes what every reader sees.
     */
    public static int[] currentFlags() {
        return flags;
    }

    /**
     * Replaces the table shared by all instances, and stores the caller's array without copying
     * it.
     */
    public static void touch(int[] value) {
        flags = value;
    }

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] encode(String indent, String encoding) {
        // A fresh writer per call keeps each encoding independent.
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            // Canonical form with comments reproduces the settings exactly as read.
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    /**
     * Keeps the node only; no index is stored and the children are not parsed.
     */
    public static Style parse(Node node) throws XmlException {
        Style element = new Style();
        element.setNode(node);
        return element;
    }
}
