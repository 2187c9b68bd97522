package pl.com.galmelix.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.security.MessageDigest;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import stubserver.TimeStampServer;

class TimeStampClientTest {

	@TempDir
	Path dir;

	/**
	 * The time-stamping job: TimeStampClient encodes the request, posts it to the TSA of its settings, reads the token's
	 * time and parses the token (TSA certificate found by issuer and serial); the token verifies with that certificate
	 * over the data's digest. (The client's own verifyTimeStamp stops at a hidden string, see notes/jss.md.)
	 */
	@Test
	void tokenFromTheSettingsServerVerifies() throws Exception {
		TimeStampServer tsa = new TimeStampServer(dir.toFile());
		int port = tsa.start(0);
		try {
			TimeStampingProperties properties = new TimeStampingProperties();
			properties.setTimeStampHost("http://127.0.0.1:" + port + "/tsa");
			properties.setPublicProvider(new PublicProvider());
			properties.setDigestAlgorithm(SupportedDigestAlgorithm.SHA256);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest("data".getBytes());
			ContentInfo token = new TimeStampClient(properties, (PasswordContainer) null).requestTimeStamp(digest, SupportedDigestAlgorithm.SHA256);
			byte[] encoded = ASN1Util.encode(token);

			TimeStampInfo info = TimeStampClient.parseTimeStamp(encoded);
			// jss.jar leaves the clock's milliseconds in a decoded time: compare seconds
			assertEquals(TimeStampClient.extractTimeStampDate(token).getTime() / 1000, info.getTime().getTime() / 1000);
			assertArrayEquals(tsa.getKeys().getCertificate().getEncoded(), info.getCertificate());

			TimeStampToken verified = new TimeStampToken(new CMSSignedData(encoded));
			verified.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa.getKeys().getCertificate()));
			assertArrayEquals(digest, verified.getTimeStampInfo().getMessageImprintDigest());
		} finally {
			tsa.stop();
		}
	}

	/** Properties made without a digest algorithm (as the signing library's settings make them): the request's imprint is SHA-256. */
	@Test
	void requestOfPropertiesWithoutAnAlgorithmCarriesASha256Imprint() throws Exception {
		TimeStampingProperties properties = new TimeStampingProperties();
		properties.setPublicProvider(new PublicProvider());
		TimeStampRequest request = new TimeStampRequest(new TimeStampClient(properties, (PasswordContainer) null).digest("data".getBytes()));
		assertEquals("2.16.840.1.101.3.4.2.1", request.getMessageImprintAlgOID().getId());
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("data".getBytes()), request.getMessageImprintDigest());
	}
}
