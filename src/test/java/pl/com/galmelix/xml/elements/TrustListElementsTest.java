package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;

class TrustListElementsTest {

    @Test
    void trustListStopsAtItsHiddenRootName() throws Exception {
        org.w3c.dom.Document document = new XMLDecoder().parse("<t:TrustServiceStatusList"
                + " xmlns:t=\"http://uri.etsi.org/02231/v2#\" Id=\"tsl\"><t:SchemeInformation/>"
                + "<t:TrustServiceProviderList/></t:TrustServiceStatusList>");
        // ElementNode's element names are hidden strings (empty table): the root is not recognized
        assertThrows(XmlException.class, () -> ElementNode.parse(document.getDocumentElement()));
    }
}
