/*
 * Part of the project's local stand-in servers (stubs/stubserver): the key and certificate a
 * server signs with, kept in a folder so that clients can be given the certificate to trust.
 * <dir>/<name>.p12 (PKCS#12, password "changeit", alias "key") is made on first use, with a
 * self-signed RSA certificate; <dir>/<name>.cer (DER) and <name>.pem hold the certificate.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Holds one RSA private key and its self-signed certificate. loadOrCreate reads the PKCS#12 store
 * if the file exists. Otherwise it generates a 2048-bit pair and signs a certificate valid from
 * one day before to ten years after creation, using the creation time in milliseconds as the
 * serial number. It then writes the store and both certificate files. An existing store is read as
 * it stands, so commonName and timeStamping only take effect when the files are first made.
 */
public final class ServerKeys {

    static final char[] PASSWORD = "changeit".toCharArray();

    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    private ServerKeys(PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Loads <dir>/<name>.p12, or makes it (subject CN=<commonName>; with timeStamping set, the
     * critical extended key usage a time-stamping authority's certificate must carry).
     */
    public static ServerKeys loadOrCreate(File dir, String name, String commonName, boolean timeStamping)
            throws IOException, GeneralSecurityException {
        File p12 = new File(dir, name + ".p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (p12.isFile()) {
            try (InputStream in = new FileInputStream(p12)) {
                store.load(in, PASSWORD);
            }
            return new ServerKeys((PrivateKey) store.getKey("key", PASSWORD), (X509Certificate) store.getCertificate("key"));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509Certificate cert = selfSigned(pair, commonName, timeStamping);
        dir.mkdirs();
        store.load(null, null);
        store.setKeyEntry("key", pair.getPrivate(), PASSWORD, new Certificate[] { cert });
        try (OutputStream out = new FileOutputStream(p12)) {
            store.store(out, PASSWORD);
        }
        Files.write(new File(dir, name + ".cer").toPath(), cert.getEncoded());
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        Files.write(new File(dir, name + ".pem").toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        return new ServerKeys(pair.getPrivate(), cert);
    }

    private static X509Certificate selfSigned(KeyPair pair, String commonName, boolean timeStamping)
            throws GeneralSecurityException, IOException {
        X500Name subject = new X500Name("CN=" + commonName + ", O=Szafir test, C=PL");
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now - 86400000L),
                new Date(now + 10L * 365 * 86400000L), subject, pair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        if (timeStamping) {
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        }
        try {
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
