package pl.com.galmelix.szafir.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Downloads from a server started on 127.0.0.1 that honours "Range: bytes=a-b". */
class HttpClientHelperTest {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    @TempDir
    Path dir;

    private HttpServer server;
    private final byte[] content = new byte[1300 * 1024];

    @BeforeEach
    void start() throws IOException {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int start = 0;
            int end = content.length - 1;
            int code = 200;
            if (range != null) {
                Matcher m = RANGE.matcher(range);
                m.matches();
                start = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Integer.parseInt(m.group(2)));
                }
                code = 206;
            }
            exchange.sendResponseHeaders(code, end - start + 1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(content, start, end - start + 1);
            }
        });
        server.createContext("/text", exchange -> {
            byte[] body = "<descriptor>zażółć</descriptor>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    void downloadContinuesPieceByPieceUntilComplete() throws Exception {
        File file = dir.resolve("update.bin").toFile();
        Files.write(file.toPath(), java.util.Arrays.copyOf(content, 1000));

        long size = HttpClientHelper.save(url("/file.bin"), file);
        assertEquals(1000 + 512 * 1024, size);
        while (size < content.length) {
            size = HttpClientHelper.save(url("/file.bin"), file);
        }

        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    void textIsDecodedWithTheGivenCharsetAndMissingPageFails() throws Exception {
        assertEquals("<descriptor>zażółć</descriptor>", HttpClientHelper.getText(url("/text"), "UTF-8"));
        assertThrows(IOException.class, () -> HttpClientHelper.getText(url("/missing"), "UTF-8"));
    }
}
