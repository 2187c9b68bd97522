package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;

/** The territory of a trust list (ETSI TS 119 612 SchemeTerritory): its country code, the element's text. */
public class Territory extends BaseXmlNode {

    private String code;

    public String getCode() {
        return code;
    }

    public static Territory parse(Node node) {
        Territory territory = new Territory();
        territory.setNode(node);
        // Surrounding whitespace is removed. For example, "\n  PL\n" becomes "PL".
        territory.code = node.getTextContent().trim();
        return territory;
    }
}
