/*
 * Builds one RSA key and self-signed certificate, stores them in an in-memory PKCS#12 store and
 * loads them back. It wires them into SigningProperties through a KeyCertInfo and a proxy
 * IPrivateProvider that signs a given hash. XadesSigner signs a file detached and then
 * counter-signs the result, and EnvelopedXmlSigner signs an XML file in place. Each output is
 * parsed with XmlUtils and checked by Santuario against the certificate. The properties are built
 * once in @BeforeAll and reused by both tests and all signers.
 */
package pl.com.galmelix.xml.xades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.resolver.implementations.ResolverLocalFilesystem;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlUtils;

/**
 * XAdES signatures made by the signers with a PKCS#12 key, checked by Santuario. Output goes to memory: an output
 * URI stops at OutputData.isServerStorage's hidden schemes[3] once the signature file is written.
 */
class XadesSignerTest {

    /**
     * The certificate read back from the store; valid() uses its public key to check every
     * signature.
     */
    private static X509Certificate cert;
    private static SigningProperties properties;

    @BeforeAll
    static void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Signer");
        X509Certificate made = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.TEN, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store in memory.
        p12.load(null, null);
        p12.setKeyEntry("key", keys.getPrivate(), "pin".toCharArray(), new X509Certificate[] { made });
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Storing and reloading makes the key and certificate the ones a PKCS#12 file actually
        // yields.
        p12.store(file, "pin".toCharArray());
        KeyStore loaded = KeyStore.getInstance("PKCS12");
        loaded.load(new ByteArrayInputStream(file.toByteArray()), "pin".toCharArray());
        PrivateKey key = (PrivateKey) loaded.getKey("key", "pin".toCharArray());
        cert = (X509Certificate) loaded.getCertificate("key");
        // the key's provider signs a hash (PKCS#1 v1.5 over its DigestInfo), as a token does
        IPrivateProvider provider = (IPrivateProvider) Proxy.newProxyInstance(XadesSignerTest.class.getClassLoader(),
                new Class<?>[] { IPrivateProvider.class }, (proxy, method, args) -> {
                    // NONEwithRSA applies PKCS#1 v1.5 padding but hashes nothing, so the
                    // DigestInfo must be built here around the given hash.
                    Signature rsa = Signature.getInstance("NONEwithRSA");
                    rsa.initSign(key);
                    // The algorithm OID is copied from the enum through its dotted string into a
                    // Bouncy Castle identifier, with NULL parameters as DigestInfo expects.
                    rsa.update(new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(
                            ((SupportedDigestAlgorithm) args[1]).getOid().toDottedString()), DERNull.INSTANCE), (byte[]) args[0])
                            .getEncoded());
                    return rsa.sign();
                });
        // KeyCertInfo.setCert stops at its hidden PEM markers (strings[18]): the certificate is handed over as read
        byte[] encoded = cert.getEncoded();
        KeyCertInfo keyCertInfo = new KeyCertInfo() {
            @Override
            public byte[] getCert() {
                return encoded;
            }
        };
        // The signer reaches the private key only through this provider.
        keyCertInfo.setPrivateProvider(provider);
        properties = new SigningProperties();
        properties.setKeyCertInfo(keyCertInfo);
        properties.setPublicProvider(new PublicProvider());
        // SHA-256 is the algorithm the proxy receives as args[1], and the one named in the
        // DigestInfo.
        properties.setDigestAlgorithm(SupportedDigestAlgorithm.SHA256);
        properties.setSignatureType(SignatureType.XAdES_BES);
        // This commitment must appear later as the text of the XAdES Identifier element.
        properties.setCommitmentType(CommitmentType.PROOF_OF_ORIGIN);
    }

    /** Santuario's check of the document's signature (every reference and the value) with the signer's certificate. */
    private static boolean valid(Document doc, Element signature, String baseUri) throws Exception {
        // Santuario resolves "#id" references only to attributes registered as IDs; with no DTD
        // none are, so every unqualified Id attribute is marked here.
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (element.hasAttributeNS(null, "Id")) {
                element.setIdAttributeNS(null, "Id", true);
            }
        }
        // The base URI lets a relative reference, such as the detached data file, resolve;
        // ResolverLocalFilesystem reads file: URIs from disk.
        XMLSignature xmlSignature = new XMLSignature(signature, baseUri);
        xmlSignature.addResourceResolver(new ResolverLocalFilesystem());
        return xmlSignature.checkSignatureValue(cert);
    }

    @Test
    void signsAFileDetachedAndCounterSigns(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("data.txt");
        // Polish letters give multi-byte UTF-8, so the detached digest must be over the file's
        // bytes.
        Files.write(data, "zażółć".getBytes(StandardCharsets.UTF_8));
        List<Integer> actions = new ArrayList<>();
        XadesSigner signer = new XadesSigner();
        // Each begin is recorded as +id and each end as -id, so the list shows both the order and
        // the nesting of actions.
        signer.addActionListener(new IAdapterActionListener() {
            public void beginAction(int id) {
                actions.add(id);
            }

            public void endAction(int id) {
                actions.add(-id);
            }
        });
        OutputData out = new OutputData();
        signer.sign(new InputData(data.toUri()), out, properties);
        // Two actions, 1 then 2, each ended before the next one begins.
        assertEquals(List.of(1, -1, 2, -2), actions);

        Document doc = XmlUtils.parseDocument(out.toBytes());
        Element signature = (Element) doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
        // The temporary directory is the base URI, so the detached reference to data.txt resolves
        // to the written file.
        assertTrue(valid(doc, signature, dir.toUri().toString()));
        assertEquals(1, doc.getElementsByTagNameNS(XadesSigner.XADES_NS, "SigningCertificate").getLength());
        assertEquals(CommitmentType.PROOF_OF_ORIGIN.getUri(),
                doc.getElementsByTagNameNS(XadesSigner.XADES_NS, "Identifier").item(0).getTextContent());

        OutputData countered = new OutputData();
        // The first output becomes the input, and the counter-signature targets the first
        // signature through its Id attribute.
        signer.counterSign(new InputData(out.toBytes()), countered, signature.getAttribute("Id"), properties);
        doc = XmlUtils.parseDocument(countered.toBytes());
        NodeList signatures = doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature");
        assertEquals(2, signatures.getLength());
        // In document order the second Signature is the new one, placed inside a CounterSignature
        // element.
        Element counter = (Element) signatures.item(1);
        assertEquals("CounterSignature", counter.getParentNode().getLocalName());
        assertTrue(valid(doc, counter, dir.toUri().toString()));
        // The original signature must still verify, so adding the counter-signature left
        // everything it signs unchanged.
        assertTrue(valid(doc, (Element) signatures.item(0), dir.toUri().toString()));
    }

    @Test
    void signsAnXmlDocumentEnveloped(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("doc.xml");
        Files.write(data, "<?xml version=\"1.0\"?><doc><a x=\"1\">tekst</a></doc>".getBytes(StandardCharsets.UTF_8));
        OutputData out = new OutputData();
        new EnvelopedXmlSigner().sign(new InputData(data.toUri()), out, properties);

        Document doc = XmlUtils.parseDocument(out.toBytes());
        Element signature = (Element) doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
        // Enveloped means the Signature is placed inside the document's root element.
        assertEquals("doc", signature.getParentNode().getLocalName());
        // No base URI is needed because the references point inside the document itself.
        assertTrue(valid(doc, signature, null));
        // Changing signed text must make the check fail, showing that the document content is
        // covered by the signature.
        doc.getElementsByTagName("a").item(0).setTextContent("zmieniony");
        assertFalse(valid(doc, signature, null));
    }
}
