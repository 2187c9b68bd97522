/*
 * Makes two EC certificates with the JDK's keytool in a temporary directory and decodes them into
 * JSS Certificates. The tests then check three things in DigestAttributes. createCertId yields an
 * ESSCertIDv2 that Bouncy Castle reads with the right hash algorithm, certificate hash and serial.
 * verifyCertificateHash accepts the attribute set only for the certificate it names. verify
 * returns null only when a messageDigest attribute holds the content's digest. The certificates
 * are set once in @BeforeAll and shared by every test.
 */
package pl.com.galmelix.x509.signing;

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
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.AttributeSetValue;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/** The signing-certificate attribute a signer builds (SigningCertificateV2), read by bcpkix and checked. */
class DigestAttributesTest {

    @TempDir
    static Path dir;

    /**
     * The JDK form lets tests hash the exact encoding and read the serial; signer is the same
     * certificate as a JSS object.
     */
    private static X509Certificate x509;
    private static Certificate signer;
    /**
     * A second, unrelated certificate, used as the case that must not match.
     */
    private static Certificate other;

    @BeforeAll
    static void makeCertificates() throws Exception {
        x509 = make("signer");
        // Decoded from the same bytes as x509, so the hash of x509's encoding is the hash of
        // signer.
        signer = (Certificate) ASN1Util.decode(Certificate.getTemplate(), x509.getEncoded());
        other = (Certificate) ASN1Util.decode(Certificate.getTemplate(), make("other").getEncoded());
    }

    private static X509Certificate make(String alias) throws Exception {
        File store = dir.resolve(alias + ".p12").toFile();
        // Taken from the running JDK's java.home, so the test does not depend on the PATH.
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        // Creates a self-signed EC key entry in a new PKCS12 store; inheritIO sends keytool's
        // output to the test log, and the store password is reused when loading below.
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-alias", alias, "-keyalg", "EC", "-dname", "CN=" + alias + ", C=PL",
                "-validity", "30").inheritIO().start();
        // waitFor blocks until keytool ends; a non-zero exit stops here before an empty or missing
        // store is read.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        return (X509Certificate) ks.getCertificate(alias);
    }

    /**
     * Builds the set shape a signer writes: one attribute whose value set holds one
     * AttributeSetValue wrapping a SEQUENCE with a single cert id for signer.
     */
    private static SET attributes(SupportedDigestAlgorithm algorithm) throws Exception {
        SEQUENCE ids = new SEQUENCE();
        ids.addElement(DigestAttributes.createCertId(signer, algorithm));
        SET value = new SET();
        value.addElement(new AttributeSetValue(ids));
        SET attributes = new SET();
        attributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.47"), value));
        return attributes;
    }

    @Test
    void certIdV2IsRfc5035() throws Exception {
        // The JSS object is encoded to DER and parsed by Bouncy Castle, so the check covers the
        // wire format rather than the library's own reader.
        ESSCertIDv2 sha256 = ESSCertIDv2.getInstance(ASN1Util.encode(DigestAttributes.createCertId(signer, SupportedDigestAlgorithm.SHA256)));
        assertEquals(NISTObjectIdentifiers.id_sha256, sha256.getHashAlgorithm().getAlgorithm());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(x509.getEncoded()), sha256.getCertHash());
        // The serial in IssuerSerial must equal the certificate's own.
        assertEquals(x509.getSerialNumber(), sha256.getIssuerSerial().getSerial().getValue());
        // With SHA-512 the algorithm identifier must follow the chosen algorithm.
        ESSCertIDv2 sha512 = ESSCertIDv2.getInstance(ASN1Util.encode(DigestAttributes.createCertId(signer, SupportedDigestAlgorithm.SHA512)));
        assertEquals(NISTObjectIdentifiers.id_sha512, sha512.getHashAlgorithm().getAlgorithm());
    }

    @Test
    void theAttributeNamesOnlyItsCertificate() throws Exception {
        SET attributes = attributes(SupportedDigestAlgorithm.SHA512);
        assertTrue(DigestAttributes.verifyCertificateHash(attributes, signer));
        // The other certificate has a different encoding, so its SHA-512 hash matches no id in the
        // set.
        assertFalse(DigestAttributes.verifyCertificateHash(attributes, other));
    }
    /** The messageDigest attribute must hold the content's digest; a wrong or missing one fails with 1007. */
    @Test
    void signedAttributesMustCarryTheContentDigest() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("content".getBytes());
        SET attributes = attributes(SupportedDigestAlgorithm.SHA256);
        // So far the set holds only the certificate attribute, so the missing messageDigest gives
        // 1007.
        assertEquals(1007, DigestAttributes.verify(attributes, null, digest, null, null).getErrorCode());
        SET value = new SET();
        value.addElement(new OCTET_STRING(digest));
        attributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4"), value));
        // A null result means the check passed.
        assertNull(DigestAttributes.verify(attributes, null, digest, null, null));
        byte[] other = MessageDigest.getInstance("SHA-256").digest("changed".getBytes());
        // The same set checked against the digest of other content fails with the same code.
        assertEquals(1007, DigestAttributes.verify(attributes, null, other, null, null).getErrorCode());
    }
}
