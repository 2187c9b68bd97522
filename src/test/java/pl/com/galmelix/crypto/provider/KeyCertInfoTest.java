package pl.com.galmelix.crypto.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

/** A certificate made by keytool, decoded by JSS and read into the program's KeyCertInfo. */
class KeyCertInfoTest {

    @TempDir
    Path dir;

    @Test
    void readsTheCertificateFields() throws Exception {
        File store = dir.resolve("test.p12").toFile();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048",
                "-sigalg", "SHA256withRSA", "-dname", "CN=Jan Kowalski, O=Firma, C=PL", "-validity", "30")
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        X509Certificate x509 = (X509Certificate) ks.getCertificate("signer");
        Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), x509.getEncoded());

        KeyCertInfo info = new KeyCertInfo(certificate);

        assertEquals("CN=Jan Kowalski,O=Firma,C=PL", info.getBasicSubject());
        assertEquals(info.getBasicSubject(), info.getBasicIssuer());
        assertEquals(x509.getSerialNumber().toString(), info.getSerial());
        assertEquals(x509.getNotAfter(), info.getValidityNotAfter());
        assertEquals(2048, info.getKeySize());
    }
}
