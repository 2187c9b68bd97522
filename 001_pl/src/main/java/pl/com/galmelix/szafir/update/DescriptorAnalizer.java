/*
 * Turns an update descriptor given as an XML string into a DescriptorWrapper. The string is
 * encoded as UTF-8 and parsed with DOCTYPE declarations refused. Six elements are then found by
 * local name in any namespace and copied into the wrapper, with build and fileSize parsed as long
 * values.
 */
package pl.com.galmelix.szafir.update;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Odczytuje deskryptor nowej wersji (XML zgodny z update-descriptor.xsd).
 */
class DescriptorAnalizer {

    private DescriptorAnalizer() {
    }

    static DescriptorWrapper getDescriptor(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // If the parser does not recognise this feature, setFeature throws
        // ParserConfigurationException and nothing is parsed.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Element root = document.getDocumentElement();
        DescriptorWrapper result = new DescriptorWrapper();
        result.setVersion(getText(root, "version"));
        // A missing build or fileSize element yields null here, and Long.parseLong then throws
        // NumberFormatException out of getDescriptor.
        result.setBuild(Long.parseLong(getText(root, "build")));
        result.setFileName(getText(root, "fileName"));
        result.setFileSize(Long.parseLong(getText(root, "fileSize")));
        result.setLocation(getText(root, "location"));
        result.setSig(getText(root, "sig"));
        return result;
    }

    private static String getText(Element root, String name) {
        // The wildcard matches the element in any namespace and at any depth below the root. With
        // several matches the first in document order wins.
        NodeList list = root.getElementsByTagNameNS("*", name);
        if (list.getLength() == 0) {
            return null;
        }
        return list.item(0).getTextContent().trim();
    }
}
