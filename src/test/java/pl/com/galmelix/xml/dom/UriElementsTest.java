/*
 * Parses small documents with XMLDecoder and builds a Link and an XmlElement from their roots.
 * Each gets the child parsed from its first child node, and the test checks that serializing keeps
 * that child when the optional layout or header is absent.
 */
package pl.com.galmelix.xml.dom;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;

class UriElementsTest {

    @Test
    void aLinkWithoutALayoutIsWrittenWithItsStyle() throws Exception {
        Document document = new XMLDecoder().parse("<link><style>s</style></link>");
        Link link = Link.parse(document.getDocumentElement(), 0);
        // getFirstChild is the style element because the input has no whitespace between tags.
        link.setStyle(Style.parse(document.getDocumentElement().getFirstChild(), 0));
        String xml = new String(link.serialize("", "", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<style>s</style>"), xml);
    }

    @Test
    void anElementWithoutAHeaderIsWrittenWithItsBody() throws Exception {
        Document document = new XMLDecoder().parse("<element><body>b</body></element>");
        XmlElement element = XmlElement.parse(document.getDocumentElement(), 0);
        // Likewise, the first child here is the body element, since no whitespace precedes it.
        element.setChildElement(Body.parse(document.getDocumentElement().getFirstChild(), 0));
        String xml = new String(element.sign("", "", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<body>b</body>"), xml);
    }
}
