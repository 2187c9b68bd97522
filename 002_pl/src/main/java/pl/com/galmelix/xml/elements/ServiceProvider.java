package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * A pointer to another trust list (ETSI TS 119 612 OtherTSLPointer): the digital identities of its signers, where it
 * is published and its additional information (type, territory).
 */
public class ServiceProvider extends BaseXmlNode {

    /**
     * Hidden element names (the packed table is empty here): [0] digital identities, [1] one digital identity,
     * [2] location, [3] additional information, [4] one piece of it.
     */
    private static final String[] strings = new String[5];

    /**
     * Both lists start empty and are never null. The location stays null when the element is
     * absent.
     */
    private ArrayList<DigitalIdentity> identities = new ArrayList<DigitalIdentity>();
    private String location;
    private ArrayList<AdditionalInfo> additionalInfo = new ArrayList<AdditionalInfo>();

    public ArrayList<DigitalIdentity> getIdentities() {
        return identities;
    }

    public String getLocation() {
        return location;
    }

    public ArrayList<AdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    public static ServiceProvider parse(Node node) {
        ServiceProvider provider = new ServiceProvider();
        provider.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getLocalName();
            if (name == null) continue;
            if (name.equals(strings[0])) {
                // A list element is expanded into its named children, so each identity and each
                // piece of information becomes its own entry. Several list elements add up.
                for (Node item : ListBody.elements(child, strings[1])) {
                    provider.identities.add(DigitalIdentity.parse(item));
                }
            } else if (name.equals(strings[2])) {
                // The text is trimmed, so line breaks and indentation around the address are
                // dropped.
                provider.location = child.getTextContent().trim();
            } else if (name.equals(strings[3])) {
                for (Node item : ListBody.elements(child, strings[4])) {
                    provider.additionalInfo.add(AdditionalInfo.parse(item));
                }
            }
        }
        return provider;
    }
}
