/*
 * Checks that a page with a footer but no header still writes that footer when turned into UTF-8
 * bytes.
 */
package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;

class PageTest {

    @Test
    void aPageWithoutAHeaderIsWrittenWithItsFooter() throws Exception {
        Document document = new XMLDecoder().parse("<page><footer>end</footer></page>");
        Page page = Page.parse(document.getDocumentElement(), 0);
        // The root's first child is the footer element, because the markup has no whitespace
        // before it.
        page.setFooter(Body.parse(document.getDocumentElement().getFirstChild()));
        String xml = new String(page.toBytes("", "", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<footer>end</footer>"), xml);
    }
}
