/*
 * Parses a TSPServices element with two TSPService children and checks that Body.parse returns one
 * list entry for each.
 */
package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;

class TrustServicesTest {

    @Test
    void aProvidersServicesAreReadOneRecordEach() throws Exception {
        // The second service has an empty ServiceInformation plus a ServiceHistory, and a newline
        // text node sits between the services; neither changes the count.
        Document document = new XMLDecoder().parse("<t:TSPServices xmlns:t=\"http://uri.etsi.org/02231/v2#\">"
                + "<t:TSPService><t:ServiceInformation><t:ServiceStatus>granted</t:ServiceStatus></t:ServiceInformation>"
                + "</t:TSPService>\n<t:TSPService><t:ServiceInformation/><t:ServiceHistory/></t:TSPService></t:TSPServices>");
        // TrustListManager's path: a provider's body (TSPServices) gives one ServiceRecord per service
        assertEquals(2, Body.parse(document.getDocumentElement()).getList().size());
    }
}
