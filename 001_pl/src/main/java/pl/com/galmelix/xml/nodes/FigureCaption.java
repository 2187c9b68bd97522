package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

/**
 * The caption child of a {@link Figure} (also 002 form.Section's entry).
 * Kept as read and written back unchanged (its element and child names are hidden).
 */
public class FigureCaption extends BaseXmlNode {

    /**
     * Only the node and its position among its siblings are kept. Nothing is read from the node's
     * content.
     */
    public static FigureCaption parse(Node node, int index) throws XmlException {
        FigureCaption element = new FigureCaption();
        element.setNode(node);
        element.setIndex(index);
        return element;
    }
}
