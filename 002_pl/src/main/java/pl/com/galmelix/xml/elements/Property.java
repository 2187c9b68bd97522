package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * One entry of a {@link GroupElement} (an address in one language): its name is the attribute its string table names
 * (table left empty: hidden), the element itself kept as read.
 */
public class Property extends BaseXmlNode {

    /** Hidden attribute name (the packed table is empty here). */
    private static final String[] strings = new String[1];

    private String name;

    public String getName() {
        return name;
    }

    /**
     * The name is null when the attribute is absent. The node itself is kept so the entry can be
     * written back as read.
     */
    public static Property parse(Node node) {
        Property property = new Property();
        property.setNode(node);
        Node attribute = node.getAttributes().getNamedItem(strings[0]);
        property.name = attribute == null ? null : attribute.getNodeValue();
        return property;
    }
}
