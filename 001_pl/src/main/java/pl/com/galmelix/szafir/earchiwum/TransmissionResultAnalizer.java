/*
 * Turns the XML reply text into a TransmissionResult that holds the trimmed text of the first
 * status element and the first description element found anywhere below the root.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Odczytuje odpowiedź e-Archiwum (XML zgodny z EDDMTransmissionResult.xsd).
 */
class TransmissionResultAnalizer {

    private TransmissionResultAnalizer() {
    }

    static TransmissionResult parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS lookup below. DOCTYPE
        // declarations are refused, so a reply containing one throws to the caller.
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Element root = document.getDocumentElement();
        TransmissionResult result = new TransmissionResult();
        result.setStatus(getText(root, "status"));
        result.setDescription(getText(root, "description"));
        return result;
    }

    private static String getText(Element root, String name) {
        // The wildcard matches the element in any namespace. A missing element gives null, and
        // trimming lets " OK " still count as success.
        NodeList list = root.getElementsByTagNameNS("*", name);
        if (list.getLength() == 0) {
            return null;
        }
        return list.item(0).getTextContent().trim();
    }
}
