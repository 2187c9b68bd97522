/*
 * Makes two self-signed EC certificates once, with the JDK's keytool, as PKCS#12 stores in a
 * static temporary folder, and turns each into a jss.jar Certificate. The tests put both into a
 * SET of CertificateHolder and check that CertUtils.findCertificate returns the one whose issuer
 * and serial match, or throws CodedException when none does. Because @BeforeAll runs once before
 * any test, both tests share the same pair of certificates.
 */
package pl.com.galmelix.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.CertificateHolder;

/** Certificates made by keytool, decoded on jss.jar and looked up by CertUtils by issuer and serial number. */
class CertUtilsTest {

    @TempDir
    static Path dir;

    private static Certificate first;
    private static Certificate second;

    @BeforeAll
    static void makeCertificates() throws Exception {
        first = make("first", "CN=First, O=Firma, C=PL");
        second = make("second", "CN=Second, O=Firma, C=PL");
    }

    private static Certificate make(String alias, String dname) throws Exception {
        File store = dir.resolve(alias + ".p12").toFile();
        // keytool is taken from the running JDK's java.home, so the test does not depend on PATH.
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-alias", alias, "-keyalg", "EC", "-dname", dname, "-validity", "30")
                .inheritIO().start();
        // A non-zero exit code means no certificate was made; inheritIO sends keytool's output to
        // the test console.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        X509Certificate x509 = (X509Certificate) ks.getCertificate(alias);
        // The JDK certificate's DER bytes are decoded with the jss.jar template, giving CertUtils
        // the Certificate type it searches.
        return (Certificate) ASN1Util.decode(Certificate.getTemplate(), x509.getEncoded());
    }

    private static SET store() {
        SET set = new SET();
        // Both holders get the same first argument, 0, and the certificate being looked up is the
        // second element.
        set.addElement(new CertificateHolder(0, first));
        set.addElement(new CertificateHolder(0, second));
        return set;
    }

    @Test
    void findsTheCertificateByIssuerAndSerial() throws Exception {
        IssuerAndSerialNumber wanted = new IssuerAndSerialNumber(second.getInfo().getIssuer(),
                second.getInfo().getSerialNumber());
        // Issuer and serial are taken from second itself, so they match it exactly.
        Certificate found = CertUtils.findCertificate(store(), wanted);
        // Comparing DER encodings shows the found certificate is the same one, byte for byte.
        assertArrayEquals(ASN1Util.encode(second), ASN1Util.encode(found));
    }

    @Test
    void anUnknownSerialIsNotFound() {
        IssuerAndSerialNumber wanted = new IssuerAndSerialNumber(second.getInfo().getIssuer(),
                new INTEGER(second.getInfo().getSerialNumber().add(BigInteger.ONE)));
        CodedException e = assertThrows(CodedException.class, () -> CertUtils.findCertificate(store(), wanted));
        // The exception must carry exactly this code.
        assertEquals(1032, e.getCode());
    }
}
