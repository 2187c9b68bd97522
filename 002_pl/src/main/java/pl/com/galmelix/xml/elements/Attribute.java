package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * One name/value entry of a {@link StringMap}, {@link PropertyMap} or {@link ParameterMap}: its name is the attribute
 * its string table names (table left empty: hidden), its value the element's text.
 */
public class Attribute extends BaseXmlNode {

    /** Hidden attribute name (the packed table is empty here). */
    private static final String[] strings = new String[1];

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static Attribute parse(Node node) {
        Attribute attribute = new Attribute();
        attribute.setNode(node);
        // An element always has an attribute map; the name is null when the attribute is absent.
        Node named = node.getAttributes().getNamedItem(strings[0]);
        attribute.name = named == null ? null : named.getNodeValue();
        // getTextContent joins the text of all descendants and is not trimmed here, unlike
        // InfoType.
        attribute.value = node.getTextContent();
        return attribute;
    }
}
