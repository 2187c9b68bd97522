package stubserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.rsa.RSAVerifier;

/**
 * The program's UpdateManager waits for DescriptorAnalizer, HttpClientHelper and its settings
 * classes; until then this reads the descriptor as UpdateManager does: validated against the
 * schema with the same parser settings, then the file fetched from location + fileName and its
 * signature checked by the program's RSAVerifier with the signing certificate.
 */
class UpdateServerTest {

    @TempDir
    Path dir;

    private UpdateServer server;
    private int port;
    private byte[] installer;

    @BeforeEach
    void start() throws Exception {
        installer = new byte[100000];
        new java.util.Random(1).nextBytes(installer);
        File file = dir.resolve("szafir-2.1.0-setup.jar").toFile();
        Files.write(file.toPath(), installer);
        server = new UpdateServer(file, "2.1.0", 2100, dir.resolve("keys").toFile());
        port = server.start(0);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private byte[] get(String address, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
            assertEquals(206, c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    void theDescriptorValidatesAndNamesAFileWhoseSignatureVerifies() throws Exception {
        byte[] xml = get("http://127.0.0.1:" + port + UpdateServer.DESCRIPTOR_PATH, null);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        SAXParser parser = factory.newSAXParser();
        parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
        parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", new File("stubs/stubserver/update-descriptor.xsd"));
        parser.parse(new ByteArrayInputStream(xml), new DefaultHandler() {
            @Override
            public void error(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });

        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        assertEquals("2.1.0", text(d, "version"));
        assertEquals("2100", text(d, "build"));
        assertEquals(String.valueOf(installer.length), text(d, "fileSize"));
        byte[] file = get(text(d, "location") + text(d, "fileName"), null);
        assertArrayEquals(installer, file);

        // checked as UpdateManager checks a downloaded file: RSAVerifier with the signing certificate
        File downloaded = dir.resolve(text(d, "fileName") + ".part").toFile();
        Files.write(downloaded.toPath(), file);
        RSAVerifier verifier = new RSAVerifier(Files.readAllBytes(dir.resolve("keys/update-signing.cer")));
        assertTrue(verifier.verify(downloaded, Base64.getDecoder().decode(text(d, "sig"))));
    }

    @Test
    void aRangeRequestContinuesAnInterruptedDownload() throws Exception {
        byte[] rest = get("http://127.0.0.1:" + port + "/download/szafir-2.1.0-setup.jar", "bytes=60000-");
        assertEquals(40000, rest.length);
        assertEquals(installer[60000], rest[0]);
        assertEquals(installer[99999], rest[39999]);
    }

    private static String text(Document d, String name) {
        return d.getElementsByTagName(name).item(0).getTextContent().trim();
    }
}
