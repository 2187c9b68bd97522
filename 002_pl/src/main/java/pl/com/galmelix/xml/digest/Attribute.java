package pl.com.galmelix.xml.digest;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * The signature element of a trust list ({@link pl.com.galmelix.xml.elements.ElementNode}'s {@code meta}): kept as
 * read (its element names are hidden).
 */
public class Attribute extends BaseXmlNode {

    public static Attribute parse(Node node) {
        Attribute element = new Attribute();
        element.setNode(node);
        return element;
    }
}
