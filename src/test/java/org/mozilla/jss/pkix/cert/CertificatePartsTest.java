/*
 * A certificate is made once by the JDK keytool in a temporary PKCS12 store, loaded through the
 * JCA KeyStore, and decoded again with the JSS Certificate template, so two views of the same DER
 * bytes exist side by side. The JCA X509Certificate is the reference for the raw parts
 * CertificateParts returns and for the RFC 2253 subject string. The JSS subject Name is also
 * checked for single-attribute lookups and for pattern matching through NameFormat. Both static
 * certificate fields are filled by makeCertificate before any test runs, and the tests only read
 * them.
 */
package org.mozilla.jss.pkix.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;

/** A certificate made by keytool, decoded by JSS and read through CertificateParts and NameFormat. */
class CertificatePartsTest {

    /**
     * The subject handed to keytool; the extended interpreted string expected later is this text
     * with the space after each comma dropped, so the two must change together.
     */
    private static final String DNAME = "CN=Jan Kowalski, SERIALNUMBER=PNOPL-80010112345, O=Firma, C=PL";

    /**
     * Static because JUnit must inject it before the static BeforeAll method uses it.
     */
    @TempDir
    static Path dir;

    private static X509Certificate x509;
    private static Certificate certificate;

    @BeforeAll
    static void makeCertificate() throws Exception {
        File store = dir.resolve("test.p12").toFile();
        // keytool is found under the running JVM's java.home, so the test needs a runtime that
        // ships bin/keytool; the path carries no platform-specific suffix.
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        // The store password here must match the one used to load the store below; inheritIO sends
        // keytool's output to the test console.
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048",
                "-sigalg", "SHA256withRSA", "-dname", DNAME, "-validity", "30").inheritIO().start();
        // A nonzero exit code stops setup before the store is opened, so a keytool failure is not
        // reported as a missing or unreadable file.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        x509 = (X509Certificate) ks.getCertificate("signer");
        // The bytes come from the JCA certificate, so the JSS object describes exactly the same
        // encoding the reference assertions read.
        certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), x509.getEncoded());
    }

    @Test
    void partsAreTheOnesInTheEncoding() throws Exception {
        // Each part must equal the bytes the JDK extracts: the whole certificate, the to-be-signed
        // body, then the signature value.
        assertArrayEquals(x509.getEncoded(), CertificateParts.getEncoded(certificate));
        assertArrayEquals(x509.getTBSCertificate(), CertificateParts.getInfoEncoding(certificate));
        assertArrayEquals(x509.getSignature(), CertificateParts.getSignature(certificate));
        // The algorithm is compared as a dotted OID string, the form getSigAlgOID returns.
        assertEquals(x509.getSigAlgOID(), CertificateParts.getAlgId(certificate).getOID().toDottedString());
    }

    @Test
    void subjectStringFormsAndAttributes() {
        Name subject = certificate.getInfo().getSubject();
        assertEquals(x509.getSubjectX500Principal().getName(X500Principal.RFC2253), NameFormat.getRFC2253(subject));
        assertEquals("CN=Jan Kowalski,SERIALNUMBER=PNOPL-80010112345,O=Firma,C=PL",
                NameFormat.getExtendedInterpretedRFC2253(subject));
        assertEquals("Jan Kowalski", NameFormat.getCommonName(subject));
        assertEquals("PL", NameFormat.getCountryName(subject));
        assertEquals("Firma", NameFormat.getOrganizationName(subject));
        // The subject carries no given-name attribute, so the lookup is expected to give null, not
        // an empty string.
        assertNull(NameFormat.getGivenName(subject));
    }

    @Test
    void patternMatchesWhenEveryAttributeIsHeld() throws Exception {
        Name subject = certificate.getInfo().getSubject();
        // The pattern names only CN and C, a subset of the subject, and differs in letter case
        // from the subject, yet matches; changing one value (C=DE) is enough to fail, and a null
        // pattern matches.
        assertTrue(NameFormat.matches(subject, NameFormat.parse("cn=jan kowalski,C=PL")));
        assertFalse(NameFormat.matches(subject, NameFormat.parse("CN=Jan Kowalski,C=DE")));
        assertTrue(NameFormat.matches(subject, NameFormat.parse(null)));
    }
}
