package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * A trust-list element holding one text value (ETSI TS 119 612 TSLType, TSLSequenceNumber, ServiceTypeIdentifier,
 * ServiceStatus, StatusStartingTime): the element's text, trimmed.
 */
public class InfoType extends BaseXmlNode {

    private String value;

    public String getValue() {
        return value;
    }

    public static InfoType parse(Node node) {
        InfoType element = new InfoType();
        element.setNode(node);
        // trim removes the whitespace and line breaks of indented XML; getTextContent also joins
        // the text of nested elements.
        element.value = node.getTextContent().trim();
        return element;
    }
}
