package pl.com.galmelix.xml.tasks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;

class TaskResultTest {

    @Test
    void aTaskItemsResultIsWrittenWithItsDescription() {
        String xml = new String(new Result("Podpis poprawny", 7).encodeXML("", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("Podpis poprawny"), xml);
        // the code goes into an attribute whose name is hidden (string table empty), so it is left out
        assertFalse(xml.contains("7"), xml);
    }

    @Test
    void aResultElementIsRefusedUnderItsHiddenName() throws Exception {
        Document document = new XMLDecoder().parse("<Result code=\"0\">OK</Result>");
        assertThrows(XmlException.class, () -> Result.decode(document.getDocumentElement()));
    }
}
