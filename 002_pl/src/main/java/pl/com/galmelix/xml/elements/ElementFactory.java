package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlBase;

/**
 * Guard table the elements of this package read before their work: the ordinary path runs while
 * {@link #getElements()} is set. As an element (a {@link Report}'s header, {@link #create(Node)}) it is kept as read
 * (its element names are hidden).
 */
public class ElementFactory extends BaseXmlNode {

    private static XmlBase[] elements;

    public static XmlBase[] getElements() {
        return elements;
    }

    /**
     * Wraps the node only; nothing under the header is read.
     */
    public static ElementFactory create(Node node) {
        ElementFactory element = new ElementFactory();
        element.setNode(node);
        return element;
    }

    static {
        // elements is private and assigned only here, so after class initialization getElements()
        // never returns null.
        if (getElements() == null) {
            elements = new XmlBase[0];
        }
    }
}
