package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

/**
 * The table of a {@link PageElement}.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class Table extends BaseXmlNode {

    /**
     * Keeps only the DOM node, so the content is written back exactly as read.
     */
    public static Table parse(Node node) throws XmlException {
        Table element = new Table();
        element.setNode(node);
        return element;
    }
}
