package pl.com.galmelix.szafir.earchiwum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransmissionResultAnalizerTest {

    @Test
    void answerOfTheArchiveIsSuccessOnlyForStatusOk() throws Exception {
        TransmissionResult ok = TransmissionResultAnalizer.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<TransmissionResult><status>OK</status><description>stored as package-1.zip</description></TransmissionResult>");
        TransmissionResult error = TransmissionResultAnalizer.parse(
                "<TransmissionResult><status>ERROR</status><description>bad signature</description></TransmissionResult>");

        assertTrue(ok.isSuccess());
        assertEquals("stored as package-1.zip", ok.getDescription());
        assertFalse(error.isSuccess());
        assertEquals("bad signature", error.getDescription());
    }
}
