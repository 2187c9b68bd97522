/*
 * Builds a multipart/signed S/MIME message around a detached EC signature made with Bouncy Castle.
 * It checks that SmimeMessage returns the exact signed bytes, the signature, the decoded
 * attachment and its file name. It then checks that the signature verifies over what SmimeMessage
 * returned. A plain message, and a multipart one without its closing delimiter, must raise
 * SmimeException.
 */
package pl.com.galmelix.smime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

class SmimeMessageTest {

	/** A multipart/signed message: the signed part and the detached signature verify together. */
	@Test
	void multipartSignedSplitsIntoSignedPartAndSignature() throws Exception {
		// The signed part is the headers plus base64 body exactly as they sit between delimiters,
		// CRLFs included. Its filename parameter is folded onto a continuation line, so
		// getFileName has to read past the fold.
		String part = "Content-Type: text/plain; name=\"umowa.txt\"\r\n"
				+ "Content-Transfer-Encoding: base64\r\n"
				+ "Content-Disposition: attachment;\r\n filename=\"umowa.txt\"\r\n\r\n"
				+ Base64.getEncoder().encodeToString("tresc umowy".getBytes(StandardCharsets.US_ASCII));
		byte[] signedPart = part.getBytes(StandardCharsets.US_ASCII);

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		KeyPair kp = kpg.generateKeyPair();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate());
		// Self-signed with serial 1: issuer and subject are both CN=Signer, valid from a minute
		// ago to a day ahead.
		X509CertificateHolder cert = new JcaX509v3CertificateBuilder(new X500Name("CN=Signer"), BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
				new X500Name("CN=Signer"), kp.getPublic()).build(signer);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate()), cert));
		// The false flag makes the CMS detached: the content is not embedded, so a verifier has to
		// take it from the message's first part.
		byte[] p7s = gen.generate(new CMSProcessableByteArray(signedPart), false).getEncoded();

		// Delimiters are "--" plus the boundary. The CRLF before each delimiter belongs to it, not
		// to the signed part. The MIME-encoded signature is split into lines that the parser has
		// to join before decoding.
		String message = "MIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\";\r\n"
				+ "\tmicalg=sha-256; boundary=\"----B0UND\"\r\n\r\n"
				+ "This is an S/MIME signed message\r\n\r\n"
				+ "------B0UND\r\n" + part + "\r\n"
				+ "------B0UND\r\n"
				+ "Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder().encodeToString(p7s) + "\r\n"
				+ "------B0UND--\r\n";

		SmimeMessage smime = new SmimeMessage(message.getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(signedPart, smime.getHashedData());
		assertArrayEquals(p7s, smime.getSignedData());
		assertEquals("tresc umowy", new String(smime.getExportedData(), StandardCharsets.US_ASCII));
		assertEquals("umowa.txt", smime.getFileName());

		// Rebuilds the signed data from exactly what SmimeMessage returned, so verification fails
		// if either piece was cut or changed.
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(smime.getHashedData()), smime.getSignedData());
		SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
	}

	@Test
	void otherMessagesAreRejected() {
		assertThrows(SmimeException.class,
				() -> new SmimeMessage("Content-Type: text/plain\r\n\r\nhello".getBytes(StandardCharsets.US_ASCII)));
		// The body opens a part after "--x" but never closes it with "--x--".
		assertThrows(SmimeException.class, () -> new SmimeMessage(
				"Content-Type: multipart/signed; boundary=x\r\n\r\n--x\r\nno end".getBytes(StandardCharsets.US_ASCII)));
	}
}
