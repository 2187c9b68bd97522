package pl.com.galmelix.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.MessageImprint;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.asn1.TimeStampReq;
import pl.com.galmelix.asn1.TimeStampResp;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.x509.signing.DigestAttributes;
import stubserver.ServerKeys;
import stubserver.TimeStampServer;

class SendRequestTest {

	@TempDir
	Path dir;

	/**
	 * A time-stamp request built by TimeStampReq, posted by DataReader to the project's stub TSA on
	 * 127.0.0.1 (the address from the settings); the token's imprint, TSA certificate and its
	 * signing-certificate attribute read back; a TSA that is gone gives a TransportException.
	 */
	@Test
	void timeStampFromTheSettingsServer() throws Exception {
		TimeStampServer tsa = new TimeStampServer(dir.toFile());
		int port = tsa.start(0);
		TimeStampingProperties properties = new TimeStampingProperties();
		properties.setTimeStampHost("http://127.0.0.1:" + port + "/tsa");
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("data".getBytes());
		TimeStampReq req = new TimeStampReq(new MessageImprint(
				new AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1")), new OCTET_STRING(digest)));
		req.setCertReq(new BOOLEAN(true));
		byte[] request = ASN1Utils.encode(req);
		try {
			byte[] response = DataReader.sendRequest(properties, request);
			TimeStampResp resp = (TimeStampResp) TimeStampResp.getTemplate().decode(new ByteArrayInputStream(response));
			assertEquals(0, resp.getStatus().getStatus().intValue());
			TSTInfo info = resp.getTstInfo();
			assertArrayEquals(digest, info.getMessageImprint().getHashedMessage().toByteArray());
			assertEquals(new OBJECT_IDENTIFIER(TimeStampServer.DEFAULT_POLICY), info.getPolicy());

			SignedData token = resp.getSignedData();
			SignerInfo signer = (SignerInfo) token.getSignerInfos().elementAt(0);
			Certificate tsaCertificate = ASN1Utils.getSignerCertificate(token, signer);
			assertArrayEquals(tsa.getKeys().getCertificate().getEncoded(), ASN1Utils.encode(tsaCertificate));
			assertTrue(DigestAttributes.verifyCertificateHash(signer.getAuthenticatedAttributes(), tsaCertificate));
			Certificate other = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), ServerKeys
					.loadOrCreate(dir.resolve("other").toFile(), "other", "Other", false).getCertificate().getEncoded());
			assertFalse(DigestAttributes.verifyCertificateHash(signer.getAuthenticatedAttributes(), other));
		} finally {
			tsa.stop();
		}
		assertThrows(TransportException.class, () -> DataReader.sendRequest(properties, request));
	}
}
