/*
 * Passes a KeyCertInfo that has only its basic subject set to CertificateText.formatBasicInfo and
 * CertificateDescriptions.describeCert. Each call must return text, not null, even though every
 * other field keeps its default.
 */
package pl.com.galmelix.certificate.text;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDescriptions;

/** The basic info of an unlocked certificate whose qualified status is unknown is formatted. */
class CertificateTextTest {

    /**
     * Each test gets a new instance. Apart from the basic subject, every field, the qualified
     * status among them, keeps its default.
     */
    private static KeyCertInfo unknownStatus() {
        KeyCertInfo certificate = new KeyCertInfo();
        certificate.setBasicSubject("CN=Jan Kowalski");
        return certificate;
    }

    @Test
    void basicInfoOfUnknownQualifiedStatus() {
        assertNotNull(CertificateText.formatBasicInfo(unknownStatus()));
    }

    @Test
    void describedCertificateOfUnknownQualifiedStatus() {
        assertNotNull(CertificateDescriptions.describeCert(unknownStatus()));
    }
}
