package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The complete certificate references of a signature's unsigned properties: its child elements
 * are kept as read and written back unchanged.
 */
public class Header extends BaseXmlNode {

    /**
     * Null until parse runs. After that it holds element children only.
     */
    private ArrayList<Node> values = null;

    /** The child elements, in document order. */
    public ArrayList<Node> getValues() {
        // Callers get the same list object. Editing it does not change what toBytes writes, since
        // that comes from the node.
        return values;
    }

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] toBytes(String prefix, String indent, String encoding) {
        // prefix and indent have no effect; the output is the node's canonical form.
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    public static Header parse(Node node, int index) throws XmlException {
        Header header = new Header();
        header.setNode(node);
        header.setIndex(index);
        header.values = new ArrayList<Node>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text, comment and other non-element nodes have no local name and are left out.
            if (children.item(i).getLocalName() != null) {
                header.values.add(children.item(i));
            }
        }
        return header;
    }
}
