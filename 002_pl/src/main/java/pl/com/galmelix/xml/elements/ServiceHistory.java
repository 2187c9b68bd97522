package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;

/** The history of a trust service (ETSI TS 119 612 ServiceHistory): its history instances in document order. */
public class ServiceHistory extends BaseXmlNode {

    /** Hidden element name (the packed table is empty here): [0] history instance. */
    private static final String[] strings = new String[1];

    /**
     * Never null. It stays empty when the element has no matching children.
     */
    private ArrayList<DigestInfo> entries = new ArrayList<DigestInfo>();

    public ArrayList<DigestInfo> getEntries() {
        return entries;
    }

    public static ServiceHistory parse(Node node) throws Exception {
        ServiceHistory history = new ServiceHistory();
        history.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text and comment nodes have a null local name and are checked before equals is
            // called.
            if (child.getLocalName() != null && child.getLocalName().equals(strings[0])) {
                history.entries.add(DigestInfo.parse(child));
            }
        }
        return history;
    }
}
