package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * A child element of a {@link Report} or {@link PageElement}: kept as read (its element names are hidden).
 */
public class Image2 extends BaseXmlNode {

    /**
     * Wraps the node without reading it; callers keep it as read.
     */
    public static Image2 parse(Node node) {
        Image2 element = new Image2();
        element.setNode(node);
        return element;
    }
}
