package pl.com.galmelix.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import pl.com.galmelix.asn1.TimeStampResp;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;

class SendRequestTest {

	/** A time-stamp request posted to a TSA served on 127.0.0.1 (the address from the settings). */
	@Test
	void requestPostedToTheSettingsServer() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=Local TSA");
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic());
		b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		TimeStampResponseGenerator tsa = new TimeStampResponseGenerator(new TimeStampTokenGenerator(
				new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
						org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
				new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4")), TSPAlgorithms.ALLOWED);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tsa", exchange -> {
			try {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] resp = "application/timestamp-query".equals(type)
						? tsa.generate(new TimeStampRequest(body), BigInteger.ONE, new Date()).getEncoded() : new byte[0];
				exchange.sendResponseHeaders(resp.length == 0 ? 415 : 200, resp.length == 0 ? -1 : resp.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(resp);
				}
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			TimeStampingProperties properties = new TimeStampingProperties();
			properties.setTimeStampHost("http://127.0.0.1:" + server.getAddress().getPort() + "/tsa");
			byte[] digest = MessageDigest.getInstance("SHA-256").digest("data".getBytes());
			byte[] request = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, digest).getEncoded();

			byte[] response = DataReader.sendRequest(properties, request);
			TimeStampResp resp = (TimeStampResp) TimeStampResp.getTemplate().decode(new ByteArrayInputStream(response));
			assertEquals(0, resp.getStatus().getStatus().intValue());

			properties.setTimeStampHost("http://127.0.0.1:" + server.getAddress().getPort() + "/none");
			assertThrows(TransportException.class, () -> DataReader.sendRequest(properties, request));
		} finally {
			server.stop(0);
		}
	}
}
