package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * The scheme information of a trust list (ETSI TS 119 612 SchemeInformation): sequence number, name, information
 * URIs, territory, pointers to other lists, issue date, next update and distribution points.
 */
public class ListBody extends BaseXmlNode {

    /**
     * Hidden element names (the packed table is empty here): [0] sequence number, [1] scheme name, [2] information
     * URIs, [3] territory, [4] pointers to other lists, [5] one pointer, [6] issue date, [7] next update, [8] its
     * date, [9] distribution points, [10] one URI.
     */
    private static final String[] strings = new String[11];

    private InfoType sequenceNumber;
    private LangTexts name;
    private LangTexts informationUris;
    private String code;
    /**
     * Filled from the pointers to other lists, not from the list's own providers.
     */
    private ArrayList<ServiceProvider> serviceProviders = new ArrayList<ServiceProvider>();
    private String issueDate;
    private ArrayList<String> nextUpdates = new ArrayList<String>();
    private ArrayList<String> links = new ArrayList<String>();

    public InfoType getSequenceNumber() {
        return sequenceNumber;
    }

    public LangTexts getName() {
        return name;
    }

    public LangTexts getInformationUris() {
        return informationUris;
    }

    /** The territory (country code) of the list. */
    public String getCode() {
        return code;
    }

    public ArrayList<ServiceProvider> getServiceProviders() {
        return serviceProviders;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public ArrayList<String> getNextUpdates() {
        return nextUpdates;
    }

    public ArrayList<String> getLinks() {
        return links;
    }

    public static ListBody parse(Node node) throws Exception {
        ListBody body = new ListBody();
        body.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getLocalName();
            if (name == null) continue;
            // A repeated single-valued element overwrites the earlier one; the list fields below
            // append instead.
            if (name.equals(strings[0])) body.sequenceNumber = InfoType.parse(child);
            else if (name.equals(strings[1])) body.name = LangTexts.parse(child);
            else if (name.equals(strings[2])) body.informationUris = LangTexts.parse(child);
            else if (name.equals(strings[3])) body.code = child.getTextContent().trim();
            else if (name.equals(strings[4])) {
                // Each pointer child found under the pointers element adds one ServiceProvider, in
                // document order.
                for (Node item : elements(child, strings[5])) body.serviceProviders.add(ServiceProvider.parse(item));
            }
            else if (name.equals(strings[6])) body.issueDate = child.getTextContent().trim();
            else if (name.equals(strings[7])) {
                // Every dated child under next update is collected; when there are none, the list
                // stays empty rather than null.
                for (Node item : elements(child, strings[8])) body.nextUpdates.add(item.getTextContent().trim());
            }
            else if (name.equals(strings[9])) {
                // Each URI child adds one trimmed entry, keeping duplicates and document order.
                for (Node item : elements(child, strings[10])) body.links.add(item.getTextContent().trim());
            }
        }
        return body;
    }

    /** The element children of a node with the given local name. */
    static List<Node> elements(Node parent, String localName) {
        List<Node> result = new ArrayList<Node>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getLocalName() != null && child.getLocalName().equals(localName)) result.add(child);
        }
        return result;
    }

    /**
     * A multilingual text element (a scheme or service name, a list of URIs): its children's texts by their language
     * attribute.
     */
    public static class LangTexts extends BaseXmlNode {

        /** Hidden attribute name (the packed table is empty here): [0] language. */
        private static final String[] strings = new String[1];

        /**
         * Keyed by language; a child with no language attribute is stored under the null key,
         * which HashMap accepts.
         */
        private HashMap<String, String> texts = new HashMap<String, String>();
        private HashMap<String, List<String>> uriLists = new HashMap<String, List<String>>();

        /** One text per language (the last one given for it). */
        public HashMap<String, String> getTexts() {
            return texts;
        }

        /** Every text per language, in document order. */
        public HashMap<String, List<String>> getUriLists() {
            return uriLists;
        }

        public static LangTexts parse(Node node) {
            LangTexts element = new LangTexts();
            element.setNode(node);
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getLocalName() == null) continue;
                // Element nodes always carry an attribute map, so only the single attribute lookup
                // can give null.
                Node attribute = child.getAttributes().getNamedItem(strings[0]);
                String language = attribute == null ? null : attribute.getNodeValue();
                String text = child.getTextContent().trim();
                // The last text for a language wins: children "a" then "b" in one language give
                // texts = {lang=b}.
                element.texts.put(language, text);
                // The same two children give uriLists = {lang=[a, b]}, so no text is lost here.
                List<String> list = element.uriLists.get(language);
                if (list == null) {
                    list = new ArrayList<String>();
                    element.uriLists.put(language, list);
                }
                list.add(text);
            }
            return element;
        }
    }
}
