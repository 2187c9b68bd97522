package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * One entry of an {@link OptionMap} (a text in one language): its key is the attribute its string table names
 * (table left empty: hidden), its value the element's text.
 */
public class OptionEntry extends BaseXmlNode {

    /** Hidden attribute name (the packed table is empty here). */
    private static final String[] strings = new String[1];

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * The key is null when the attribute is absent. The value is the whole text content,
     * descendants included, and is not trimmed.
     */
    public static OptionEntry parse(Node node) {
        OptionEntry entry = new OptionEntry();
        entry.setNode(node);
        Node attribute = node.getAttributes().getNamedItem(strings[0]);
        entry.key = attribute == null ? null : attribute.getNodeValue();
        entry.value = node.getTextContent();
        return entry;
    }
}
