/*
 * Checks that SignedMessage and its related decoder types read OCSP structures built with Bouncy
 * Castle and JSS. The first test builds a self-signed CA, a subject certificate and a second
 * certificate. It then builds a BasicOCSPResponse with one revoked entry, decodes it through
 * ASN1Utils.decode with SignedMessage's template, and checks the entry's status time and
 * certificate identifier. The second test builds a signature SEQUENCE and a response entry from
 * JSS types and decodes them while NestedDecoder's static state is set. That state is put back to
 * null in a finally block, so later tests start without it.
 */
package pl.com.galmelix.asn1.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;

class SignedMessageTest {

	/** A BasicOCSPResponse (bcpkix) saying the subject certificate is revoked, read by SignedMessage. */
	@Test
	void revokedStatusIsReadAndMatchedToTheCertificateById() throws Exception {
		// The 256-bit EC key size applies to both key pairs. caKey signs all three certificates
		// and the OCSP response below.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		KeyPair caKey = kpg.generateKeyPair();
		KeyPair subjectKey = kpg.generateKeyPair();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withECDSA").build(caKey.getPrivate());
		// The validity window runs from one day before now to one day after (86400000 ms = 24 h),
		// so the certificates are valid when built and the revocation time below falls inside the
		// window.
		Date from = new Date(System.currentTimeMillis() - 86400000L);
		Date to = new Date(System.currentTimeMillis() + 86400000L);
		// The issuer and subject are both CN=CA,C=PL, so this is the self-signed CA that issues
		// the other two certificates.
		X509CertificateHolder ca = new JcaX509v3CertificateBuilder(new X500Name("CN=CA,C=PL"), BigInteger.ONE, from, to,
				new X500Name("CN=CA,C=PL"), caKey.getPublic()).build(signer);
		// Serial 10 is the serial the OCSP entry names. other, at serial 2, has the same issuer
		// and key, so it differs only in serial and subject name.
		X509CertificateHolder subject = new JcaX509v3CertificateBuilder(new X500Name("CN=CA,C=PL"), BigInteger.TEN, from,
				to, new X500Name("CN=User,C=PL"), subjectKey.getPublic()).build(signer);
		X509CertificateHolder other = new JcaX509v3CertificateBuilder(new X500Name("CN=CA,C=PL"), BigInteger.TWO, from,
				to, new X500Name("CN=Other,C=PL"), subjectKey.getPublic()).build(signer);
		// The CertificateID hashes the CA's name and key with SHA-1 and pairs them with serial 10,
		// so it names subject and not other.
		CertificateID id = new CertificateID(
				new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1), ca, BigInteger.TEN);
		// The revocation time is one hour (3600000 ms) after the start of validity.
		Date revoked = new Date(from.getTime() + 3600000L);
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(ca.getSubject()));
		// The response has a single entry, with thisUpdate = from, nextUpdate = to and no
		// extensions.
		b.addResponse(id, new RevokedStatus(revoked, CRLReason.keyCompromise), from, to, null);
		// The response is signed with the CA key and carries no certificates. getEncoded gives the
		// bare BasicOCSPResponse DER, without the outer OCSPResponse wrapper.
		byte[] basic = b.build(signer, null, new Date()).getEncoded();

		// The response is read through SignedMessage's template. An info count of 1 corresponds to
		// the one response entry added above.
		SignedMessage message = (SignedMessage) ASN1Utils.decode(SignedMessage.getTemplate(), basic);
		TbsData tbs = message.getTbs();
		assertInstanceOf(DataContent.class, tbs.getContent());
		assertEquals(1, tbs.getInfoCount());
		SignedData2 single = tbs.getInfo(0);
		// The entry's status field must decode as Tag1Type, which matches revoked being the [1]
		// choice of an OCSP CertStatus.
		Tag1Type status = assertInstanceOf(Tag1Type.class, single.getDigestAlgorithms());
		// Both sides are divided by 1000, so the times are compared in whole seconds and a
		// millisecond difference does not fail the check.
		assertEquals(revoked.getTime() / 1000, status.getAlgorithm().toDate().getTime() / 1000);

		// The Bouncy Castle certificates are decoded again as JSS Certificates, the type
		// ASN1Utils.createCertIdentifier takes.
		Certificate caCert = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), ca.getEncoded());
		Certificate subjectCert = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), subject.getEncoded());
		Certificate otherCert = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), other.getEncoded());
		CertEntry certId = single.getVersion();
		// An identifier built from the subject and the CA, passed certId.getIssuer() from the
		// entry, must match the entry. The same build from other, at serial 2, must not.
		assertTrue(ASN1Utils.sameCertId(certId,
				ASN1Utils.createCertIdentifier(subjectCert, certId.getIssuer(), caCert)));
		assertFalse(ASN1Utils.sameCertId(certId,
				ASN1Utils.createCertIdentifier(otherCert, certId.getIssuer(), caCert)));
	}

	/** An OCSP request signature carrying its certificate ([0] EXPLICIT) and a response entry ([0] EXPLICIT), read with the nested decoder state set. */
	@Test
	void signatureCertificatesAreReadWithTheStateSet() throws Exception {
		// certs holds one certificate, decoded from the szafir_signing.cer test resource.
		SEQUENCE certs = new SEQUENCE();
		certs.addElement(ASN1Utils.decode(Certificate.getTemplate(),
				getClass().getResourceAsStream("/pl/com/galmelix/szafir/resources/szafir_signing.cer")));
		// The signature is laid out as algorithm (1.2.840.113549.1.1.11, sha256WithRSAEncryption),
		// a 2-byte BIT_STRING with 0 unused bits, then the certificates under [0] EXPLICIT.
		SEQUENCE signature = new SEQUENCE();
		signature.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11")));
		signature.addElement(new BIT_STRING(new byte[] { 1, 2 }, 0));
		signature.addElement(new EXPLICIT(new Tag(0), certs));
		// NestedDecoder's state is static and shared, so it is set to a fresh int[3] just for
		// these decodes.
		NestedDecoder.setState(new int[3]);
		try {
			CertificateSet set = (CertificateSet) ASN1Utils.decode(CertificateSet.getDecoder(), ASN1Util.encode(signature));
			// A size of 1 shows the decoder went into the [0] EXPLICIT certificate sequence.
			assertEquals(1, set.size());
			// The entry is ENUMERATED 0, then a [0] EXPLICIT type-value pair whose OID
			// 1.3.6.1.5.5.7.48.1.1 is id-pkix-ocsp-basic, with a one-byte octet string.
			SEQUENCE entry = new SEQUENCE();
			entry.addElement(new ENUMERATED(0));
			entry.addElement(new EXPLICIT(new Tag(0), new TypeValuePair(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.48.1.1"),
					new OCTET_STRING(new byte[] { 1 }))));
			ReasonEntry reasonEntry = (ReasonEntry) ASN1Utils.decode(ReasonEntry.getTemplate(), ASN1Util.encode(entry));
			assertEquals("1.3.6.1.5.5.7.48.1.1", reasonEntry.getTypeValuePair().getType().toDottedString());
		} finally {
			// This runs even when an assertion fails, so no other test decodes with the state
			// still set.
			NestedDecoder.setState(null);
		}
	}
}
