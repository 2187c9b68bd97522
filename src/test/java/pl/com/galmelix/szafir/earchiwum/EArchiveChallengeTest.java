package pl.com.galmelix.szafir.earchiwum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.util.Base64Util;
import stubserver.EArchiveServer;
import stubserver.ServerKeys;

/**
 * The program's EArchiwumManager waits for its settings (szafir.config.ConfigManager) and signing
 * classes (SigningAdapter, SigningProperties); until then this makes its two Axis calls as its
 * getChallenge() and send() make them (operation names, namespace, parameter names and types,
 * return type), signs the challenge as PKCS#7 with the data attached, as it does, and reads the
 * answer with the program's TransmissionResultAnalizer.
 */
class EArchiveChallengeTest {

    @TempDir
    Path dir;

    private EArchiveServer server;
    private String address;

    @BeforeEach
    void start() throws Exception {
        server = new EArchiveServer(dir.resolve("packages").toFile());
        address = "http://127.0.0.1:" + server.start(0) + "/archive";
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private String getChallenge() throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(new java.net.URL(address));
        call.setOperationName(new QName("http://ws.archive-service.example/", "getChallenge"));
        call.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);
        call.setTimeout(Integer.valueOf(30000));
        return (String) call.invoke(new Object[] {});
    }

    private String send(String challengeB64, byte[] data) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(new java.net.URL(address));
        call.setOperationName(new QName("http://ws.archive-service.example/", "addDocument"));
        call.addParameter("challenge", org.apache.axis.encoding.XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("data", org.apache.axis.encoding.XMLType.SOAP_BASE64BINARY, ParameterMode.IN);
        call.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);
        return (String) call.invoke(new Object[] { challengeB64, data });
    }

    private String signed(String challenge) throws Exception {
        ServerKeys signer = ServerKeys.loadOrCreate(dir.resolve("signer").toFile(), "signer", "Signer", false);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivateKey()), signer.getCertificate()));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(signer.getCertificate())));
        byte[] pkcs7 = generator.generate(new CMSProcessableByteArray(challenge.getBytes("UTF-8")), true).getEncoded();
        return Base64Util.encode(pkcs7);
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("document.txt"));
            zip.write("content".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    void theClientGetsAChallengeAndAPackageSentWithItSignedIsStoredOnce() throws Exception {
        String challenge = getChallenge();
        assertTrue(challenge.length() > 20);

        byte[] data = zip();
        String signedChallenge = signed(challenge);
        TransmissionResult result = TransmissionResultAnalizer.parse(send(signedChallenge, data));
        assertTrue(result.isSuccess(), result.getDescription());
        assertEquals(1, Files.list(dir.resolve("packages")).count());

        // a challenge serves one upload, and one the server never gave is refused
        assertFalse(TransmissionResultAnalizer.parse(send(signedChallenge, data)).isSuccess());
        assertFalse(TransmissionResultAnalizer.parse(send(signed("made up"), data)).isSuccess());
    }
}
