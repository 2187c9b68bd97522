/*
 * Checks that a signature with an id, a format and verification properties, but no URI, encodes to
 * UTF-8 XML that contains its format name.
 */
package pl.com.galmelix.xml.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.xml.XMLDecoder;

class SignatureTest {

    @Test
    void aSignatureWithoutUriIsWritten() throws Exception {
        Signature signature = new Signature();
        signature.setId("sig-1");
        signature.setFormat(new Format("XAdES-BES"));
        // The verification properties are decoded from an element with no content.
        signature.setVerificationProperties(VerificationProperties.decode(
                new XMLDecoder().parse("<VerificationProperties/>").getDocumentElement()));
        String xml = new String(signature.encodeXML("", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("XAdES-BES"), xml);
    }
}
