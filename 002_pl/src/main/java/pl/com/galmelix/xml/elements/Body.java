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
 * A child element kept as read and written back unchanged (its element names are hidden): the services of a
 * trust-list provider ({@link Document}) and the body of a {@link Resource}.
 */
public class Body extends BaseXmlNode {

    /** Writes the element as it was read (canonical form, comments kept, no declaration). */
    public byte[] toBytes(String prefix, String indent, String encoding) {
        // A new writer per call, so each call's output stands alone.
        XmlWriter writer = new XmlWriter(indent, encoding);
        try {
            // The canonical form with comments returns the element unchanged from what was read.
            writer.writeRawBytes(XmlUtils.encodeNode(CanonicalMode.C14N_WITH_COMMENTS, node));
        } catch (CanonicalizationException e) {
            // Wrapped unchecked so the signature stays plain; the cause is kept.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return writer.toByteArray();
    }

    /** The provider's trust services (TSPService): each element child read as a {@link ServiceRecord}. */
    public ArrayList<ServiceRecord> getList() throws Exception {
        // A new list on every call, so changes to the result do not affect this node.
        ArrayList<ServiceRecord> services = new ArrayList<ServiceRecord>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Every element child is parsed as a ServiceRecord whatever its name; only non-element
            // nodes are skipped.
            if (children.item(i).getLocalName() != null) services.add(ServiceRecord.parse(children.item(i)));
        }
        return services;
    }

    public static Body parse(Node node, int index) throws XmlException {
        Body element = new Body();
        element.setNode(node);
        element.setIndex(index);
        return element;
    }

    public static Body parse(Node node) throws XmlException {
        // Defaults the sibling index to 0 when the caller has no position to give.
        return parse(node, 0);
    }
}
