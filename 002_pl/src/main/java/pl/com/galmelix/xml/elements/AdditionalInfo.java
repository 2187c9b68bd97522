package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * One piece of additional information on a pointed-to trust list (ETSI TS 119 612 OtherInformation): the list's type
 * or its territory (null when the entry holds another kind).
 */
public class AdditionalInfo extends BaseXmlNode {

    /** Hidden element names (the packed table is empty here): [0] list type, [1] territory. */
    private static final String[] strings = new String[2];

    private InfoType infoType;
    private Territory territory;

    public InfoType getInfoType() {
        return infoType;
    }

    public Territory getTerritory() {
        return territory;
    }

    public static AdditionalInfo parse(Node node) {
        AdditionalInfo info = new AdditionalInfo();
        info.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getLocalName();
            // Text, comment and whitespace nodes have no local name and are skipped.
            if (name == null) continue;
            // A later matching child overwrites an earlier one, and a child matching neither name
            // leaves both fields null.
            if (name.equals(strings[0])) info.infoType = InfoType.parse(child);
            else if (name.equals(strings[1])) info.territory = Territory.parse(child);
        }
        return info;
    }
}
