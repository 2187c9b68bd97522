package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * The signature of an e-archive task item ({@link EArchiwumTaskItem}), next to its signed data
 * ({@link EArchiwumSignedData}): a data object read and written like it (its URI). The element names are the
 * class's string table (the packed table is empty here: hidden).
 */
public class EArchiwumSignature extends DataObject {

    /** Hidden message, URI child name and element name (the packed table is empty here). */
    private static final String[] strings = new String[3];

    public byte[] encodeXML(String indent, String encoding) {
        return encodeXML(strings[2], indent, encoding);
    }

    /**
     * Unlike the value elements, no element-name check is made: any node is accepted.
     */
    public static EArchiwumSignature decode(Node node) throws XmlException {
        EArchiwumSignature result = new EArchiwumSignature();
        result.setNode(node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Only the first URI child is taken, and the loop stops there, so later ones are
            // ignored.
            if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(strings[1])) {
                result.setURI(URI.decode(nodes.item(i)));
                break;
            }
        }
        // Fails only when the node has no children at all. A node with children but no URI child
        // still decodes, with the URI left unset.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[0]);
        }
        return result;
    }
}
