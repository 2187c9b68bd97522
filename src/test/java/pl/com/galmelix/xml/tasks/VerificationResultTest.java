/*
 * Checks that a verification result holding an e-archive certificate writes the certificate's
 * subject into its XML through both encodeXML overloads, one of which takes a root element name.
 */
package pl.com.galmelix.xml.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A verification result written with the e-archive certificate it was given (element names are hidden strings: values are checked). */
class VerificationResultTest {

    /**
     * Builds a new result on each call, so neither test sees changes the other makes.
     */
    private static VerificationResult resultWithEArchiveCertificate() {
        EArchiwumCertificate certificate = new EArchiwumCertificate();
        certificate.setSubject(new Subject("CN=Archiwum Testowe"));
        certificate.setIssuer(new Issuer("CN=Test CA"));
        certificate.setSerial(new Serial("4660"));
        VerificationResult result = new VerificationResult();
        result.setResult(new Result("Podpis poprawny", 0));
        result.setDescription(new Description("Weryfikacja", 0));
        result.setEArchiwumCertificate(certificate);
        return result;
    }

    @Test
    void theEArchiveCertificateIsWrittenUnderTheGivenRoot() {
        // Encodes under the root name Result and reads the bytes back as UTF-8, matching the
        // encoding that was asked for.
        String xml = new String(resultWithEArchiveCertificate().encodeXML("Result", "", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("CN=Archiwum Testowe"), xml);
    }

    @Test
    void theEArchiveCertificateIsWrittenWithTheVerificationResult() {
        // Makes the same check through the overload that takes no root name.
        String xml = new String(resultWithEArchiveCertificate().encodeXML("", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("CN=Archiwum Testowe"), xml);
    }
}
