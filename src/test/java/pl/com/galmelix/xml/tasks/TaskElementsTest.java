/*
 * Checks that a SignatureFormat writes its value into its XML, and that XMLDecoder.parse reports a
 * mismatched end tag as an XmlException.
 */
package pl.com.galmelix.xml.tasks;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;

class TaskElementsTest {

    @Test
    void aTaskElementEncodesItsValue() {
        SignatureFormat format = new SignatureFormat();
        format.setValue("XAdES-BES");
        String xml = new String(format.encodeXML("", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("XAdES-BES"), xml);
    }

    @Test
    void malformedXmlIsReportedAsXmlException() {
        // The unclosed element is ended by a close tag for its parent, so the text is not
        // well-formed XML.
        assertThrows(XmlException.class, () -> new XMLDecoder().parse("<open><unclosed></open>"));
    }
}
