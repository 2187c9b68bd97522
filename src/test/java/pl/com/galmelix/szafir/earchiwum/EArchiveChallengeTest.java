package pl.com.galmelix.szafir.earchiwum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.EArchiwumProperties;
import pl.com.galmelix.szafir.util.Base64Util;
import stubserver.EArchiveServer;
import stubserver.ServerKeys;

/**
 * The e-archive export's two service calls made by EArchiwumManager itself (its export thread's
 * getChallenge() and send(), which take the service address from the active profile's e-archive
 * settings, here the e-archive server on 127.0.0.1). The export job in between signs the challenge
 * with SigningAdapter, which needs the program's LocalStore: that stops at a hidden string
 * (localstore.LocalStore strings[7], its bundle name), so the challenge is signed here as the job
 * signs it (PKCS#7, data attached) and the answers are read with the program's
 * TransmissionResultAnalizer.
 */
class EArchiveChallengeTest {

    @TempDir
    Path dir;

    private EArchiveServer server;
    private Thread exportThread;
    /**
     * Pairs of property name and saved value: even indexes hold names, odd indexes hold the values
     * filled in by start().
     */
    private final String[] trustStore = { "javax.net.ssl.trustStore", null, "javax.net.ssl.trustStorePassword", null };

    @BeforeEach
    void start() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        // The server keeps each accepted package as a file here; the test counts them.
        server = new EArchiveServer(dir.resolve("packages").toFile());
        EArchiwumProperties settings = ConfigManager.getInstance().getActiveProfile().getEArchiwumProperties();
        // Off, so the profile's own service URL set next is the one used.
        settings.setUseDefaultConfig(false);
        // start(0) takes a free port and returns it. The URL goes into the active profile, and
        // stop() rolls it back.
        settings.setServiceURL("http://127.0.0.1:" + server.start(0) + "/archive");
        // send() points the JVM's trust store at the program's own (absent here): put it back after
        for (int i = 0; i < trustStore.length; i += 2) {
            // Saved before any send() changes them; null where the property was unset.
            trustStore[i + 1] = System.getProperty(trustStore[i]);
        }
        // Reached by its binary name, EArchiwumManager$ExportThread. Its constructor takes the
        // EArchiwumManager instance the thread belongs to.
        Constructor<?> constructor = Class.forName(EArchiwumManager.class.getName() + "$ExportThread")
                .getDeclaredConstructor(EArchiwumManager.class);
        constructor.setAccessible(true);
        exportThread = (Thread) constructor.newInstance(EArchiwumManager.getInstance());
    }

    @AfterEach
    void stop() {
        server.stop();
        // Discards the uncommitted profile changes made in start().
        ConfigManager.getInstance().rollback();
        for (int i = 0; i < trustStore.length; i += 2) {
            // A property unset before the test is cleared, because System.setProperty throws
            // NullPointerException on a null value.
            if (trustStore[i + 1] == null) {
                System.clearProperty(trustStore[i]);
            } else {
                System.setProperty(trustStore[i], trustStore[i + 1]);
            }
        }
    }

    /** The export thread's own (private) call, as its export() makes it. */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // Looked up by exact parameter types, so a changed signature fails with
        // NoSuchMethodException. A failure inside the method arrives as InvocationTargetException
        // with the real cause inside.
        Method method = exportThread.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(exportThread, args);
    }

    private String getChallenge() throws Exception {
        return (String) call("getChallenge", new Class<?>[0]);
    }

    private String send(String challengeB64, byte[] data) throws Exception {
        return (String) call("send", new Class<?>[] { String.class, byte[].class }, challengeB64, data);
    }

    private String signed(String challenge) throws Exception {
        // The same folder and alias on every call, so each signed() in a test asks for the same
        // signer.
        ServerKeys signer = ServerKeys.loadOrCreate(dir.resolve("signer").toFile(), "signer", "Signer", false);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivateKey()), signer.getCertificate()));
        // Puts the signer's certificate into the PKCS#7 beside its signature.
        generator.addCertificates(new JcaCertStore(Collections.singletonList(signer.getCertificate())));
        // True attaches the data: the challenge's UTF-8 bytes travel inside the PKCS#7.
        byte[] pkcs7 = generator.generate(new CMSProcessableByteArray(challenge.getBytes("UTF-8")), true).getEncoded();
        return Base64Util.encode(pkcs7);
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the entry and writes the central directory; bytes taken
        // before that are an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("document.txt"));
            zip.write("content".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    void theClientGetsAChallengeAndAPackageSentWithItSignedIsStoredOnce() throws Exception {
        String challenge = getChallenge();
        // Only a length check; the challenge's format belongs to the server.
        assertTrue(challenge.length() > 20);

        byte[] data = zip();
        String signedChallenge = signed(challenge);
        TransmissionResult result = TransmissionResultAnalizer.parse(send(signedChallenge, data));
        assertTrue(result.isSuccess(), result.getDescription());
        // One stored file for the one accepted upload.
        assertEquals(1, Files.list(dir.resolve("packages")).count());

        // a challenge serves one upload, and one the server never gave is refused
        assertFalse(TransmissionResultAnalizer.parse(send(signedChallenge, data)).isSuccess());
        assertFalse(TransmissionResultAnalizer.parse(send(signed("made up"), data)).isSuccess());
    }
}
