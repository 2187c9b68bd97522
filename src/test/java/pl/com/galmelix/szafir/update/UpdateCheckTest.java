package pl.com.galmelix.szafir.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.files.UrlEncoder;
import pl.com.galmelix.szafir.util.HttpClientHelper;
import pl.com.galmelix.util.rsa.RSAVerifier;
import pl.com.galmelix.util.xml.SimpleXMLErrorHandler;
import stubserver.UpdateServer;

/**
 * The program's UpdateManager waits for its settings classes (szafir.config, ConfigManager);
 * until then this joins the pieces it calls as it joins them: HttpClientHelper fetches the
 * descriptor, it is validated against the program's schema resource with UpdateManager's parser
 * settings, DescriptorAnalizer reads it, HttpClientHelper.save resumes an interrupted download of
 * location + fileName, and RSAVerifier checks the file with the signing certificate.
 */
class UpdateCheckTest {

    @TempDir
    Path dir;

    private UpdateServer server;
    private int port;
    private byte[] installer;

    @BeforeEach
    void start() throws Exception {
        installer = new byte[100000];
        new java.util.Random(1).nextBytes(installer);
        File file = dir.resolve("szafir 2.1.0-setup.jar").toFile();
        Files.write(file.toPath(), installer);
        server = new UpdateServer(file, "2.1.0", 2100, new File("stubs/stubserver/update-keys"));
        port = server.start(0);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void theUpdateCheckReadsTheDescriptorAndTheDownloadedFileVerifies() throws Exception {
        // the address comes from the settings (techConfig.xml updateURL); here the server's port
        String xml = HttpClientHelper.getText("http://127.0.0.1:" + port + UpdateServer.DESCRIPTOR_PATH, "UTF-8");

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = factory.newSAXParser();
        File schema = dir.resolve("update-descriptor.xsd").toFile();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("pl/com/galmelix/szafir/resources/update-descriptor.xsd")) {
            Files.write(schema.toPath(), in.readAllBytes());
        }
        parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
        parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", schema);
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new SimpleXMLErrorHandler());

        DescriptorWrapper descriptor = DescriptorAnalizer.getDescriptor(xml);
        assertEquals("2.1.0", descriptor.getVersion());
        assertEquals(2100, descriptor.getBuild());
        assertEquals(installer.length, descriptor.getFileSize());

        // an interrupted download: the first part is on disk, save() continues it (Range)
        File file = dir.resolve("update").resolve(descriptor.getFileName()).toFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(installer, 60000));
        String address = descriptor.getLocation() + UrlEncoder.encode(descriptor.getFileName(), false);
        long size = file.length();
        while (size < descriptor.getFileSize()) {
            size = HttpClientHelper.save(address, file);
        }
        assertArrayEquals(installer, Files.readAllBytes(file.toPath()));

        RSAVerifier verifier = new RSAVerifier(Files.readAllBytes(Path.of("stubs/stubserver/update-keys/update-signing.cer")));
        assertTrue(verifier.verify(file, Base64.getDecoder().decode(descriptor.getSig())));
    }
}
