/*
 * Checks that XmlWriter escapes an attribute value exactly as it escapes element text. The value
 * holds an ampersand, double quotes and angle brackets.
 */
package pl.com.galmelix.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XmlWriterTest {

    @Test
    void anAttributeValueIsEscapedAsElementTextIs() {
        String value = "Smith & \"Sons\" <Ltd>";
        XmlWriter attribute = new XmlWriter("", "UTF-8");
        attribute.writeAttribute("name", value);
        XmlWriter text = new XmlWriter("", "UTF-8");
        text.writeEscaped(value);
        String written = new String(attribute.toByteArray(), StandardCharsets.UTF_8);
        // The attribute output must end with the escaped text, so the escaped value is the last
        // thing writeAttribute writes. The name and anything before the value may stand in front.
        assertTrue(written.endsWith(new String(text.toByteArray(), StandardCharsets.UTF_8)), written);
    }
}
