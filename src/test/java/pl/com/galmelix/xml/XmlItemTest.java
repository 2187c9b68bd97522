/*
 * Parses the empty element <details/> with a namespace-aware DOM parser. It checks that
 * XmlItem.fromNode gives the element text that is empty; assertEquals fails for null as well as
 * for any other value.
 */
package pl.com.galmelix.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XmlItemTest {

    @Test
    void anEmptyElementGivesAnItemWithEmptyText() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element details = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream("<details/>".getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        assertEquals("", XmlItem.fromNode(details).getText());
    }
}
