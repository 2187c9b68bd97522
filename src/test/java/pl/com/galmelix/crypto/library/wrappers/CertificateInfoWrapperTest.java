/*
 * Checks that two CertificateInfoWrappers over the same KeyCertInfo collapse into one HashSet
 * entry, which needs equals and hashCode to agree. The KeyCertInfo is an anonymous subclass whose
 * getCertDecoded returns a certificate decoded from a test resource. Its subject, issuer and
 * serial are set by hand from that certificate.
 */
package pl.com.galmelix.crypto.library.wrappers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

class CertificateInfoWrapperTest {

    @Test
    void twoWrappersOfOneCertificateAreOneSetEntry() throws Exception {
        byte[] encoded;
        try (InputStream in = getClass().getResourceAsStream("/pl/com/galmelix/szafir/resources/szafir_signing.cer")) {
            encoded = in.readAllBytes();
        }
        // The szafir_signing.cer resource is decoded as a JSS Certificate.
        Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), encoded);
        // KeyCertInfo.setCert stops at its hidden PEM marker: its fields are set as loadCertificateFields sets them
        KeyCertInfo keyCertInfo = new KeyCertInfo() {
            @Override
            public Certificate getCertDecoded() {
                return certificate;
            }
        };
        // Subject and issuer are set in extended interpreted RFC 2253 form. The serial is the
        // decimal string of the certificate's serial number.
        keyCertInfo.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(certificate.getInfo().getSubject()));
        keyCertInfo.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(certificate.getInfo().getIssuer()));
        keyCertInfo.setSerial(certificate.getInfo().getSerialNumber().toString());
        // Both wrappers hold the same KeyCertInfo, so a set size of 1 means they are equal and
        // hash alike.
        assertEquals(1, new HashSet<CertificateInfoWrapper>(List.of(new CertificateInfoWrapper(keyCertInfo),
                new CertificateInfoWrapper(keyCertInfo))).size());
    }
}
