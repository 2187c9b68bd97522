package pl.com.galmelix.x509;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import stubserver.TimeStampServer;

class TimeStampClientTest {

	@TempDir
	Path dir;

	/** The time-stamping job: TimeStampClient encodes the request, posts it to the TSA of its settings and reads the token's time. */
	@Test
	void tokenFromTheSettingsServer() throws Exception {
		TimeStampServer tsa = new TimeStampServer(dir.toFile());
		int port = tsa.start(0);
		try {
			TimeStampingProperties properties = new TimeStampingProperties();
			properties.setTimeStampHost("http://127.0.0.1:" + port + "/tsa");
			properties.setPublicProvider(new PublicProvider());
			properties.setDigestAlgorithm(SupportedDigestAlgorithm.SHA256);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest("data".getBytes());
			ContentInfo token = new TimeStampClient(properties, (PasswordContainer) null).requestTimeStamp(digest, SupportedDigestAlgorithm.SHA256);
			assertNotNull(TimeStampClient.extractTimeStampDate(token));
		} finally {
			tsa.stop();
		}
	}
}
