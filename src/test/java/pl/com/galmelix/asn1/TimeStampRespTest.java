package pl.com.galmelix.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

class TimeStampRespTest {

	private static final String SHA256 = "2.16.840.1.101.3.4.2.1";

	/** A request built by TimeStampReq, answered by a BouncyCastle TSA, decoded by TimeStampResp. */
	@Test
	void requestAnsweredAndResponseDecoded() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("document".getBytes());
		TimeStampReq req = new TimeStampReq(new MessageImprint(
				new AlgorithmIdentifier(new OBJECT_IDENTIFIER(SHA256)), new OCTET_STRING(digest)));
		req.setNonce(new INTEGER(12345));
		req.setCertReq(new BOOLEAN(true));
		ByteArrayOutputStream reqBytes = new ByteArrayOutputStream();
		req.encode(reqBytes);

		TimeStampRequest bcReq = new TimeStampRequest(reqBytes.toByteArray());
		assertEquals(BigInteger.valueOf(12345), bcReq.getNonce());
		assertEquals(true, bcReq.getCertReq());

		Date genTime = new Date((System.currentTimeMillis() / 1000) * 1000);
		byte[] respBytes = tsa().generate(bcReq, BigInteger.valueOf(77), genTime).getEncoded();

		TimeStampResp resp = (TimeStampResp) TimeStampResp.getTemplate().decode(new ByteArrayInputStream(respBytes));
		assertEquals(0, resp.getStatus().getStatus().intValue());
		TSTInfo info = resp.getTstInfo();
		// jss.jar TimeBase leaves the decoding clock's milliseconds in the Date: compare whole seconds
		assertEquals(genTime.getTime() / 1000, info.getGenTime().toDate().getTime() / 1000);
		assertEquals(BigInteger.valueOf(77), info.getSerialNumber());
		assertEquals(BigInteger.valueOf(12345), info.getNonce());
		assertEquals(new OBJECT_IDENTIFIER("1.2.3.4"), info.getPolicy());
		assertArrayEquals(digest, info.getMessageImprint().getHashedMessage().toByteArray());
		assertEquals(new OBJECT_IDENTIFIER(SHA256), info.getMessageImprint().getHashAlgorithm().getOID());

		// the TSA's certificate, found in the token by the signer's issuer and serial number
		SignedData signed = resp.getSignedData();
		Certificate tsaCert = ASN1Utils.getSignerCertificate(signed,
				(SignerInfo) signed.getSignerInfos().elementAt(0));
		assertArrayEquals(tsaCertificate.getEncoded(), ASN1Utils.encode(tsaCert));
	}

	@Test
	void rejectionDecodedWithStatusAndWithoutToken() throws Exception {
		byte[] respBytes = new TimeStampResponseGenerator(null, TSPAlgorithms.ALLOWED)
				.generateRejectedResponse(new Exception("busy")).getEncoded();
		TimeStampResp resp = (TimeStampResp) TimeStampResp.getTemplate().decode(new ByteArrayInputStream(respBytes));
		assertEquals(2, resp.getStatus().getStatus().intValue());
		assertEquals("busy", resp.getStatus().getStatusString().elementAt(0).toString());
		assertNull(resp.getTimeStampToken());
	}

	private static X509Certificate tsaCertificate;

	private static TimeStampResponseGenerator tsa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=Test TSA");
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic());
		b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		TimeStampTokenGenerator gen = new TimeStampTokenGenerator(
				new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(
						new org.bouncycastle.asn1.x509.AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4"));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		tsaCertificate = cert;
		return new TimeStampResponseGenerator(gen, TSPAlgorithms.ALLOWED);
	}
}
