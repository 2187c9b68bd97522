package pl.com.galmelix.szafir.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Text read from a server started on 127.0.0.1. */
class HttpClientHelperTest {

    private HttpServer server;

    @BeforeEach
    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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
    void textIsDecodedWithTheGivenCharsetAndMissingPageFails() throws Exception {
        assertEquals("<descriptor>zażółć</descriptor>", HttpClientHelper.getText(url("/text"), "UTF-8"));
        assertThrows(IOException.class, () -> HttpClientHelper.getText(url("/missing"), "UTF-8"));
    }
}
