package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

/**
 * The footnote of a {@link PageElement}.
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class Footnote extends BaseXmlNode {

    /**
     * Keeps the node only; its content is not parsed or checked.
     */
    public static Footnote parse(Node node) throws XmlException {
        Footnote element = new Footnote();
        element.setNode(node);
        return element;
    }
}
