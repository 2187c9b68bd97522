package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;

/** One trust service of a provider (ETSI TS 119 612 TSPService): its current information and its history. */
public class ServiceRecord extends BaseXmlNode {

    /** Hidden element names (the packed table is empty here): [0] service information, [1] service history. */
    private static final String[] strings = new String[2];

    private ServiceDetails details;
    private ServiceHistory history;

    public ServiceDetails getDetails() {
        return details;
    }

    /** The service's history, null when the list gives none. */
    public ServiceHistory getHistory() {
        return history;
    }

    public static ServiceRecord parse(Node node) throws Exception {
        ServiceRecord record = new ServiceRecord();
        record.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getLocalName();
            if (name == null) continue;
            // A missing child leaves its field null. A repeated child replaces the earlier one.
            if (name.equals(strings[0])) record.details = ServiceDetails.parse(child);
            else if (name.equals(strings[1])) record.history = ServiceHistory.parse(child);
        }
        return record;
    }
}
