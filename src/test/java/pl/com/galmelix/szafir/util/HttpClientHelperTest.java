package pl.com.galmelix.szafir.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** A page the server does not have (HTTP 404 from a server on 127.0.0.1) fails the text download. */
class HttpClientHelperTest {

    @Test
    void aMissingPageFails() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing";
            // The server has no contexts, so every path, including /missing, gets a 404, which
            // getText must turn into an IOException.
            assertThrows(IOException.class, () -> HttpClientHelper.getText(url, "UTF-8"));
        } finally {
            // Stopping with delay 0 frees the port at once, even when the assertion fails.
            server.stop(0);
        }
    }
}
