package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * The current information of a trust service (ETSI TS 119 612 ServiceInformation): its type, name, digital identity,
 * status and since when, definition notes and extensions (the extensions element kept as read).
 */
public class ServiceDetails extends BaseXmlNode {

    /**
     * Hidden element names (the packed table is empty here): [0] type, [1] name, [2] digital identity, [3] status,
     * [4] status starting time, [5] definition notes, [6] extensions.
     */
    private static final String[] strings = new String[7];

    private InfoType serviceType;
    private ListBody.LangTexts serviceName;
    private DigitalIdentity identity;
    private InfoType status;
    private InfoType statusStartingTime;
    private NoteList notes;
    private Node extensions;

    public InfoType getServiceType() {
        return serviceType;
    }

    public ListBody.LangTexts getServiceName() {
        return serviceName;
    }

    public DigitalIdentity getIdentity() {
        return identity;
    }

    public InfoType getStatus() {
        return status;
    }

    public InfoType getStatusStartingTime() {
        return statusStartingTime;
    }

    public NoteList getNotes() {
        return notes;
    }

    public Node getExtensions() {
        return extensions;
    }

    /** Reads the children of a service information (or history instance) element into this object. */
    protected void read(Node node) throws Exception {
        setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getLocalName();
            if (name == null) continue;
            if (name.equals(strings[0])) serviceType = InfoType.parse(child);
            else if (name.equals(strings[1])) serviceName = ListBody.LangTexts.parse(child);
            else if (name.equals(strings[2])) identity = DigitalIdentity.parse(child);
            else if (name.equals(strings[3])) status = InfoType.parse(child);
            else if (name.equals(strings[4])) statusStartingTime = InfoType.parse(child);
            else if (name.equals(strings[5])) notes = NoteList.parse(child);
            else if (name.equals(strings[6])) extensions = child;
        }
    }

    public static ServiceDetails parse(Node node) throws Exception {
        ServiceDetails details = new ServiceDetails();
        details.read(node);
        return details;
    }
}
