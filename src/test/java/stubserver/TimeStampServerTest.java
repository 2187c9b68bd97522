package stubserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;

import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.MessageImprint;
import pl.com.galmelix.asn1.TimeStampReq;
import pl.com.galmelix.asn1.TimeStampResp;

/**
 * The program's TimeStampClient (001 x509) waits for DataReader.sendRequest and the settings
 * classes; until then its request and reply classes (001 asn1.TimeStampReq/TimeStampResp) talk to
 * the server over HTTP, and bcpkix checks the token; bcpkix also sends the request of the
 * authorisation mode (inside a CMS SignedData).
 */
class TimeStampServerTest {

    @TempDir
    Path dir;

    private TimeStampServer tsa;
    private int port;

    @BeforeEach
    void start() throws Exception {
        tsa = new TimeStampServer(dir.toFile());
        port = tsa.start(0);
    }

    @AfterEach
    void stop() {
        tsa.stop();
    }

    private byte[] post(byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/timestamp-query");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals("application/timestamp-reply", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static TimeStampRequest request(byte[] data) throws Exception {
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        return generator.generate(TSPAlgorithms.SHA256, MessageDigest.getInstance("SHA-256").digest(data), BigInteger.valueOf(42));
    }

    /** The request as the program's TimeStampClient builds it (001's asn1.TimeStampReq), the reply read with its TimeStampResp. */
    @Test
    void grantsATokenOverTheImprintThatVerifiesWithTheTsaCertificate() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("document".getBytes("UTF-8"));
        TimeStampReq req = new TimeStampReq(new MessageImprint(
                new AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1")), new OCTET_STRING(digest)));
        req.setNonce(new INTEGER(4242));
        req.setCertReq(new BOOLEAN(true));
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        req.encode(request);

        byte[] reply = post(request.toByteArray());
        TimeStampResp resp = (TimeStampResp) TimeStampResp.getTemplate().decode(new ByteArrayInputStream(reply));
        assertEquals(0, resp.getStatus().getStatus().intValue());
        assertEquals(BigInteger.valueOf(4242), resp.getTstInfo().getNonce());
        assertArrayEquals(digest, resp.getTstInfo().getMessageImprint().getHashedMessage().toByteArray());
        assertEquals(new OBJECT_IDENTIFIER(TimeStampServer.DEFAULT_POLICY), resp.getTstInfo().getPolicy());

        TimeStampResponse checked = new TimeStampResponse(reply);
        checked.validate(new TimeStampRequest(request.toByteArray())); // the TSA certificate is included, as asked
        checked.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa.getKeys().getCertificate()));
    }

    @Test
    void aSignedRequestIsGrantedWhenItsSignatureVerifiesAndAnUnreadableOneIsRejected() throws Exception {
        ServerKeys client = ServerKeys.loadOrCreate(dir.resolve("client").toFile(), "client", "Client", false);
        TimeStampRequest request = request("document".getBytes("UTF-8"));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(client.getPrivateKey()), client.getCertificate()));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(client.getCertificate())));
        byte[] signed = generator.generate(new CMSProcessableByteArray(request.getEncoded()), true).getEncoded();

        TimeStampResponse granted = new TimeStampResponse(post(signed));
        assertEquals(PKIStatus.GRANTED, granted.getStatus());
        granted.validate(request);

        TimeStampResponse rejected = new TimeStampResponse(post("not a request".getBytes("UTF-8")));
        assertEquals(PKIStatus.REJECTION, rejected.getStatus());
    }
}
