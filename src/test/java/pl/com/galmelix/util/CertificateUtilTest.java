/*
 * Builds a PKCS#10 certification request with CertificateUtil from a fresh RSA key and a subject
 * name, signing the encoded request info by hand. Bouncy Castle then checks that the request's
 * signature verifies and that its subject and attributes come out as built. The info has to be
 * encoded before signing, because the signature covers exactly those bytes.
 */
package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

class CertificateUtilTest {

	/** As 005 Pkcs11Provider does on the token: RSA PKCS#1 over a SHA-1 DigestInfo of the info. */
	@Test
	void requestSignedOverItsInfoVerifiesWithTheKey() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair keys = kpg.generateKeyPair();
		Name subject = new Name();
		subject.addCommonName("Jan Kowalski");

		// The request info, typed org.mozilla.jss.a.a, is encoded once for the digest and then
		// passed back to createCertificationRequest with the signature.
		org.mozilla.jss.a.a info = CertificateUtil.createCertificationRequestInfo(
				new SubjectPublicKeyInfo(keys.getPublic()), subject);
		ByteArrayOutputStream tbs = new ByteArrayOutputStream();
		info.encode(tbs);
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(tbs.toByteArray());
		ByteArrayOutputStream digestInfo = new ByteArrayOutputStream();
		// The SHA-1 algorithm identifier with NULL parameters, wrapped around the digest, forms
		// the DigestInfo structure that PKCS#1 v1.5 signs.
		new DigestInfo(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.3.14.3.2.26"), new NULL()),
				new OCTET_STRING(digest)).encode(digestInfo);
		// NONEwithRSA pads its input under PKCS#1 v1.5 without hashing it, so the DigestInfo built
		// above must be supplied whole.
		Signature rsa = Signature.getInstance("NONEwithRSA");
		rsa.initSign(keys.getPrivate());
		rsa.update(digestInfo.toByteArray());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CertificateUtil.createCertificationRequest(info, rsa.sign()).encode(out);

		PKCS10CertificationRequest request = new PKCS10CertificationRequest(out.toByteArray());
		// Verification hashes the request info again, so it passes only if
		// createCertificationRequest embeds the very bytes that were signed here.
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(keys.getPublic())));
		assertEquals("CN=Jan Kowalski", request.getSubject().toString());
		// No attributes were given, so the request's attribute set is empty.
		assertEquals(0, request.getAttributes().length);
	}
}
