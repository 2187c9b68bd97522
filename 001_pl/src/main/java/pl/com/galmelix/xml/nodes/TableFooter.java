package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

/**
 * The second child of a {@link Table}.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class TableFooter extends BaseXmlNode {

    /**
     * Only the node and its position are kept. Nothing inside the node is read or checked here.
     */
    public static TableFooter parse(Node node, int index) throws XmlException {
        TableFooter element = new TableFooter();
        element.setNode(node);
        element.setIndex(index);
        return element;
    }
}
