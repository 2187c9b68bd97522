package pl.com.galmelix.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

/** The library's windows show and save the document an enveloping signature carries instead of the signature. */
class DataContainerTest {

    @Test
    void envelopingSignatureGivesItsDocument() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(signer, new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                        new X500Name("CN=test"), BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                        new X500Name("CN=test"), keys.getPublic()).build(signer))));
        byte[] document = "%PDF-1.4 signed document".getBytes(StandardCharsets.US_ASCII);

        DataContainer enveloping = new DataContainer(new DataSource(
                generator.generate(new CMSProcessableByteArray(document), true).getEncoded()));
        assertTrue(enveloping.hasContent());
        assertArrayEquals(document, enveloping.getEnvelopedContent());

        assertFalse(new DataContainer(new DataSource(
                generator.generate(new CMSProcessableByteArray(document), false).getEncoded())).hasContent());
        assertFalse(new DataContainer(new DataSource(document)).hasContent());
    }
}
