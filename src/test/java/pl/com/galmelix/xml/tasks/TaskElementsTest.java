package pl.com.galmelix.xml.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;

class TaskElementsTest {

    private static final String TASK = "<t:SignatureFormat xmlns:t=\"urn:test:tasks\">XAdES-BES</t:SignatureFormat>";

    @Test
    void aTaskDocumentIsReadByXmlDecoderAndItsElementCheckedByTheTaskClass() throws Exception {
        Document document = new XMLDecoder().parse(TASK.getBytes(StandardCharsets.UTF_8));
        assertEquals("SignatureFormat", document.getDocumentElement().getLocalName());
        assertEquals("urn:test:tasks", document.getDocumentElement().getNamespaceURI());
        // SignatureFormat accepts only the element name from its hidden string table (VALUES[10]),
        // which is empty here, so every element is refused
        assertThrows(XmlException.class, () -> SignatureFormat.decode(document.getDocumentElement()));
    }

    @Test
    void aTaskElementEncodesItsValue() {
        SignatureFormat format = new SignatureFormat();
        format.setValue("XAdES-BES");
        String xml = new String(format.encodeXML("", "UTF-8"), StandardCharsets.UTF_8);
        // the tag names come from the hidden string table; the value is the element's own
        assertTrue(xml.contains("XAdES-BES"), xml);
    }

    @Test
    void malformedXmlIsReportedAsXmlException() {
        assertThrows(XmlException.class, () -> new XMLDecoder().parse("<open><unclosed></open>"));
    }
}
