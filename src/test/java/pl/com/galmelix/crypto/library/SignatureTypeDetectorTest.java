/*
 * Runs SignatureTypeDetector.detect on raw content of several kinds. CMS SignedData is given as
 * DER and as MIME Base64, first without and then with a signature time-stamp attribute. The other
 * inputs are a PDF header, XML signatures with and without a SignatureTimeStamp element, XML
 * behind a byte-order mark, S/MIME multipart/signed headers, and plain text. The test also checks
 * SignatureType.toString and that getFromName returns null for an unknown name.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

/** The signed-file format the verifiers branch on, told from the content. */
class SignatureTypeDetectorTest {

    @Test
    void cmsWithAndWithoutSignatureTimeStamp() throws Exception {
        // The RSA key uses the provider's default size. The self-signed CN=test certificate is
        // valid from now for one day.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=test"), BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                new X500Name("CN=test"), keys.getPublic()).build(signer));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
        // Passing true encapsulates the content "data" in the SignedData.
        CMSSignedData signed = generator.generate(new CMSProcessableByteArray("data".getBytes()), true);

        assertEquals(SignatureType.PKCS7, SignatureTypeDetector.detect(signed.getEncoded()));
        // The MIME Base64 encoder breaks lines, so detect must decode text input as well as binary
        // DER.
        assertEquals(SignatureType.PKCS7, SignatureTypeDetector.detect(
                Base64.getMimeEncoder().encode(signed.getEncoded())));

        // The SignedData has a single signer.
        SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        // The OID 1.2.840.113549.1.9.16.2.14 is id-aa-signatureTimeStampToken. Its value here is
        // an octet string of one zero byte, so the PKCS7_T result depends on the attribute's type,
        // not on a parsed token.
        attributes.add(new Attribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14"),
                new DERSet(new DEROctetString(new byte[1]))));
        SignerInformation stamped = SignerInformation.replaceUnsignedAttributes(info, new AttributeTable(attributes));
        // replaceSigners builds new SignedData that carries the signer with its new unsigned
        // attributes. The signature itself is left unchanged.
        CMSSignedData withStamp = CMSSignedData.replaceSigners(signed, new SignerInformationStore(stamped));
        assertEquals(SignatureType.PKCS7_T, SignatureTypeDetector.detect(withStamp.getEncoded()));
    }

    @Test
    void pdfXmlMimeAndUnknown() {
        // A "%PDF-" header is enough for PAdES.
        assertEquals(SignatureType.PAdES, SignatureTypeDetector.detect("%PDF-1.7\n...".getBytes(StandardCharsets.US_ASCII)));
        // A SignatureTimeStamp element inside the signature gives XAdES_T. Without it, the result
        // is XAdES_BES.
        assertEquals(SignatureType.XAdES_T, SignatureTypeDetector.detect(
                "<ds:Signature><xades:SignatureTimeStamp/></ds:Signature>".getBytes(StandardCharsets.UTF_8)));
        // A leading U+FEFF, which is three bytes in UTF-8, must not stop the XML from being
        // recognized.
        assertEquals(SignatureType.XAdES_BES, SignatureTypeDetector.detect(
                "\uFEFF<ds:Signature/>".getBytes(StandardCharsets.UTF_8)));
        // MIME headers with Content-Type multipart/signed give SMIME.
        assertEquals(SignatureType.SMIME, SignatureTypeDetector.detect(
                "MIME-Version: 1.0\nContent-Type: multipart/signed; protocol=x".getBytes(StandardCharsets.US_ASCII)));
        SignatureType unknown = SignatureTypeDetector.detect("plain text!".getBytes(StandardCharsets.US_ASCII));
        // Unrecognized input gives the UNRECOGNIZED constant, not null, and it prints as its own
        // name.
        assertEquals(SignatureType.UNRECOGNIZED, unknown);
        assertEquals("UNRECOGNIZED", unknown.toString());
        assertNull(SignatureType.getFromName("no such format"));
    }
}
