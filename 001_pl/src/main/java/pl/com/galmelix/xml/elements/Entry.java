package pl.com.galmelix.xml.elements;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * A repeatable child element of a signature's unsigned signature properties ({@link XmlBlock}),
 * known in the block by its key child's name; kept as read and written back unchanged.
 */
public class Entry extends BaseXmlNode {

    /** Element names (hidden: 0 = the key child); left empty. */
    private static final String[] strings = new String[1];

    /**
     * Null when the element has no child with the key name.
     */
    private Section key = null;

    public Section getKey() {
        return key;
    }

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] toBytes(String prefix, String indent, String encoding) {
        // prefix and indent have no effect here. The bytes are the node's canonical form as it
        // stands.
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            // The method declares no checked exception, so a canonicalization failure is rethrown
            // unchecked.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    public static Entry parse(Node node, int index) throws XmlException {
        Entry entry = new Entry();
        entry.setNode(node);
        entry.setIndex(index);
        NodeList children = node.getChildNodes();
        // If several children carry the key name, each replaces the last, so the final one wins.
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName != null && localName.equals(strings[0])) {
                entry.key = Section.parse(children.item(i), index);
            }
        }
        return entry;
    }
}
