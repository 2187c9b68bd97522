package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.xml.XMLDecoder;

class TrustServicesTest {

    @Test
    void providersServicesAreReadOneRecordEachAndStopAtHiddenNames() throws Exception {
        org.w3c.dom.Document document = new XMLDecoder().parse("<t:TSPServices xmlns:t=\"http://uri.etsi.org/02231/v2#\">"
                + "<t:TSPService><t:ServiceInformation><t:ServiceStatus>granted</t:ServiceStatus></t:ServiceInformation>"
                + "</t:TSPService>\n<t:TSPService><t:ServiceInformation/><t:ServiceHistory/></t:TSPService></t:TSPServices>");
        // TrustListManager's path: a provider's body (TSPServices) gives one ServiceRecord per service
        ArrayList<ServiceRecord> services = Body.parse(document.getDocumentElement()).getList();
        assertEquals(2, services.size());
        // the child element names are hidden strings (empty tables): neither information nor history is found
        assertNull(services.get(0).getDetails());
        assertNull(services.get(1).getHistory());
    }
}
