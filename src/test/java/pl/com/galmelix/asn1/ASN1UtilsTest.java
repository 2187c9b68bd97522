/*
 * Certificates are built with BouncyCastle, decoded into JSS Certificate objects through
 * ASN1Utils, and then classified by ASN1Utils: usage, qualified statements, qualified device,
 * country, self-signing and lookup of a subject attribute. The cert helper is the one place that
 * turns a subject, an issuer, two key pairs and a list of statement OIDs into such a certificate.
 * The last test works apart from it, building a JSS attribute SET by hand and reading it back
 * through getAttributes as name and value wrappers.
 */
package pl.com.galmelix.asn1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.Attribute;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;

class ASN1UtilsTest {

	/**
	 * Each call gives a fresh 256-bit EC pair; a test that needs one key in two certificates keeps
	 * a single returned pair and passes it twice.
	 */
	private static KeyPair keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		return kpg.generateKeyPair();
	}

	/** A certificate of subject, issued (and signed) by issuer's key, with the QcStatements given. */
	private static Certificate cert(String subject, String issuer, KeyPair subjectKeys, KeyPair issuerKeys, String... qc)
			throws Exception {
		// Validity runs from one minute ago to one day (86400000 ms) ahead, so the certificate is
		// current whenever it is checked; every certificate gets serial 10.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.TEN,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
				new X500Name(subject), subjectKeys.getPublic());
		// With no statement OIDs the QC statements extension is left out altogether instead of
		// being written empty.
		if (qc.length > 0) {
			ASN1EncodableVector statements = new ASN1EncodableVector();
			for (String id : qc) {
				// An id under this prefix becomes a statement of the parent OID with the id as its
				// info: "0.4.0.1862.1.6.2" is written as statement 0.4.0.1862.1.6 holding SEQUENCE
				// {0.4.0.1862.1.6.2}; any other id becomes a statement with no info.
				if (id.startsWith("0.4.0.1862.1.6.")) {
					statements.add(new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.6"),
							new DERSequence(new ASN1ObjectIdentifier(id))));
				} else {
					statements.add(new QCStatement(new ASN1ObjectIdentifier(id)));
				}
			}
			// The extension is added as non-critical.
			b.addExtension(Extension.qCStatements, false, new DERSequence(statements));
		}
		// Signed with the issuer's private key, so the signature verifies under the certificate's
		// own public key only when the same pair is passed for subject and issuer.
		byte[] der = b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())).getEncoded();
		return (Certificate) ASN1Utils.decode(Certificate.getTemplate(), new ByteArrayInputStream(der));
	}

	@Test
	void qualifiedSealOnDevice() throws Exception {
		KeyPair k = keys();
		Certificate c = cert("CN=Seal,O=Firma,C=PL", "CN=CA,C=PL", k, keys(),
				"0.4.0.1862.1.1", "0.4.0.1862.1.4", "0.4.0.1862.1.6.2");
		// The three statements together are expected to give seal usage and a qualified device,
		// with both names under C=PL.
		assertEquals(CertificateUsage.SEAL, ASN1Utils.getCertificateUsage(c));
		assertTrue(ASN1Utils.isQualifiedSecureDevice(c));
		assertTrue(ASN1Utils.isPolishCertificate(c));
		assertFalse(ASN1Utils.isSelfSigned(c));
		// The attribute is looked up by OID in the certificate body, and the string value of the
		// subject's O part comes back.
		assertEquals("Firma", ASN1Utils.findCertificateInformation(c.getInfo(), "2.5.4.10"));
	}

	@Test
	void personalIdCardCertificateIsNotQualified() throws Exception {
		KeyPair k = keys();
		// No statements and a subject with a serial number under C=PL: isOsobistyCertificate holds
		// and usage comes back as SIGNATURES.
		Certificate personal = cert("CN=Jan Kowalski,SERIALNUMBER=PNOPL-80010112345,C=PL", "CN=CA,C=PL", k, keys());
		assertTrue(ASN1Utils.isOsobistyCertificate(personal));
		assertEquals(CertificateUsage.SIGNATURES, ASN1Utils.getCertificateUsage(personal));
		assertFalse(ASN1Utils.isQualifiedSecureDevice(personal));
		assertFalse(ASN1Utils.hasQualifiedStatement(personal));

		// Same key and subject attributes but C=DE and one statement: isOsobistyCertificate and
		// isPolishCertificate turn false while hasQualifiedStatement turns true.
		Certificate qualified = cert("CN=Jan Kowalski,SERIALNUMBER=PNOPL-80010112345,C=DE", "CN=CA,C=DE", k, keys(),
				"0.4.0.1862.1.1");
		assertFalse(ASN1Utils.isOsobistyCertificate(qualified));
		assertTrue(ASN1Utils.hasQualifiedStatement(qualified));
		assertFalse(ASN1Utils.isPolishCertificate(qualified));
	}

	@Test
	void selfSignedNeedsOwnSignature() throws Exception {
		KeyPair k = keys();
		// The same pair as subject and signer key, so the self-signature verifies; the next call
		// keeps the equal names but signs with another key.
		assertTrue(ASN1Utils.isSelfSigned(cert("CN=Root", "CN=Root", k, k)));
		// same name, signed by another key
		assertFalse(ASN1Utils.isSelfSigned(cert("CN=Root", "CN=Root", k, keys())));
	}

	@Test
	void attributesAsNamesAndValues() throws Exception {
		// Two attributes: a UTCTime under the signing-time OID, and an OID value under an OID the
		// code has no name for.
		SET attrs = new SET();
		SET time = new SET();
		// A fixed instant keeps the test independent of the clock.
		Date when = new Date(1700000000000L);
		time.addElement(new UTCTime(when));
		attrs.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5"), time));
		SET other = new SET();
		other.addElement(new OBJECT_IDENTIFIER("1.2.3"));
		attrs.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.3.4.5"), other));

		// The wrappers come back in the order the attributes were added to the SET.
		AttributesWrapper[] w = ASN1Utils.getAttributes(attrs, null);
		assertEquals(2, w.length);
		// A known OID gets its symbolic name, while the unknown one falls back to its dotted form,
		// as does its OID value.
		assertEquals("signingTime", w[0].getName());
		assertEquals("1.2.3.4.5", w[1].getName());
		assertEquals("1.2.3", w[1].getValue());
	}
}
