/*
 * Signs a small enveloping document with Apache Santuario, using an RSA key and a self-signed
 * certificate made once for the class. XMLDecoder reads it back into a SignedDocumentSet of
 * SignedDocument objects. The tests check what the decoder reports: the Id, certificate,
 * reference, inline data and type. They also check that a signature nested in another's Object
 * counts as a counter-signature, not a second root, and that XmlUtils.selectFragment finds an
 * element by Id. Each signedDocument call makes a fresh document, so a test can change one without
 * affecting the others.
 */
package pl.com.galmelix.xml.document;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements.Algorithm;

class SignedDocumentTest {

    private static KeyPair keys;
    private static X509Certificate cert;

    @BeforeAll
    static void setUp() throws Exception {
        // Santuario must be initialised before any XMLSignature is built, or its algorithms and
        // transforms are not registered.
        Init.init();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
        X500Name name = new X500Name("CN=test");
        // Self-signed: issuer and subject are the same name, serial 1, valid for 86400000 ms, that
        // is 24 hours from now.
        cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /** An enveloping signature over a Base64 object, with a detached reference besides, as Santuario writes it. */
    private static byte[] signedDocument() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the Signature elements would have no namespace URI, and
        // namespace-based lookups in the decoder and the tests would miss them.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().newDocument();
        // No base URI is needed because the only reference points inside the same document.
        XMLSignature sig = new XMLSignature(doc, null, XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256);
        sig.setId("sig-1");
        doc.appendChild(sig.getElement());
        ObjectContainer object = new ObjectContainer(doc);
        object.setId("data-1");
        // The Object is marked base64, and its text is the base64 of "hello", so the decoded data
        // is five bytes.
        object.setEncoding(Transforms.TRANSFORM_BASE64_DECODE);
        object.setMimeType("text/plain");
        object.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.UTF_8))));
        sig.appendObject(object);
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(Transforms.TRANSFORM_BASE64_DECODE);
        // The reference points at the Object's Id through a base64-decode transform, so SHA-1 is
        // taken over the decoded "hello", not the text.
        sig.addDocument("#data-1", transforms, Constants.ALGO_ID_DIGEST_SHA1);
        sig.addKeyInfo(cert);
        sig.sign(keys.getPrivate());
        // Serialized to bytes so each caller parses an independent copy.
        return XmlSerializer.serializeNode(doc);
    }

    @Test
    void decodesAnEnvelopingSignatureAndItsData() throws Exception {
        XMLDecoder decoder = new XMLDecoder();
        SignedDocumentSet set = decoder.decode(decoder.parse(signedDocument()), false);
        assertEquals(1, set.getSignatures().size());
        SignedDocument signature = set.getSignatures().get(0);

        assertEquals("sig-1", signature.getId());
        assertFalse(signature.getCounterSignature());
        assertFalse(signature.hasContentFile());
        assertArrayEquals(cert.getEncoded(),
                Base64.getMimeDecoder().decode(signature.getKeyInfo().getX509Data().getX509Certificate().getValue()));
        assertEquals("#data-1", signature.getSignedInfo().getParts().get(0).getContent());
        assertTrue(XmlUtils.isDataInside(signature));
        // getData gives the decoded bytes of the Object, not its base64 text.
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), XmlUtils.getData(signature));
        assertEquals("text/plain", XmlUtils.getDataDescription(signature));
        // Inline data has no file name, so the name is null.
        assertNull(XmlUtils.getDataFileName(signature));
        // no qualifying properties can be told apart (their element names are hidden): XAdES-BES
        assertNull(XmlUtils.getQualifyingProperties(signature));
        assertEquals(SignatureType.XAdES_BES, signature.getSignatureType());
    }

    @Test
    void aSignatureInsideAnotherIsACounterSignatureNotASecondRoot() throws Exception {
        XMLDecoder decoder = new XMLDecoder();
        Document outer = decoder.parse(signedDocument());
        Document inner = decoder.parse(signedDocument());
        // The holder sits in a different namespace, so the nested Signature is not a direct child
        // of the Object.
        Element holder = outer.createElementNS("urn:test", "t:Holder");
        // A node from another Document must be imported before it can be appended; the deep import
        // copies the whole inner signature.
        holder.appendChild(outer.importNode(inner.getDocumentElement(), true));
        // The first ds:Object in the outer document is the signed data object; the test only
        // decodes afterwards, so the changed content is never validated.
        Element object = (Element) outer.getDocumentElement()
                .getElementsByTagNameNS(Constants.SignatureSpecNS, Constants._TAG_OBJECT).item(0);
        object.appendChild(holder);

        SignedDocumentSet set = decoder.decode(outer);
        // Only the outer signature is counted as a top-level signature.
        assertEquals(1, set.getSignatures().size());
        // Algorithm built on the holder returns the nested signature, which must carry the
        // counter-signature flag.
        SignedDocument nested = new Algorithm(holder).getSignature();
        assertTrue(nested.getCounterSignature());
    }

    @Test
    void selectsAFragmentByIdAndRefusesAnUnknownOne() throws Exception {
        byte[] document = signedDocument();
        assertEquals(Constants._TAG_OBJECT, XmlUtils.selectFragment("data-1", document).getLocalName());
        // An Id that no element carries raises NoSuchFieldException rather than returning null.
        assertThrows(NoSuchFieldException.class, () -> XmlUtils.selectFragment("nope", document));
    }
}
