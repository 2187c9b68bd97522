package stubserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

/**
 * The TSA's authorisation mode, which the program's TimeStampClient uses when its settings ask for
 * it (the request inside a CMS SignedData; sent here by bcpkix): granted when the signature
 * verifies, an unreadable request rejected. The plain request through TimeStampClient itself is
 * x509.TimeStampClientTest.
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
