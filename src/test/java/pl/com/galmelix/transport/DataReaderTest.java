/*
 * Before each test, runs a JDK HttpServer on a free loopback port that serves a 16-byte body at
 * /data.bin and a 404 at /missing; the server is stopped after each test. The tests check
 * DataReader's reads from local files and http URLs, its TransportException on failures, and how a
 * proxy's excluded-host list decides whether the proxy is used.
 */
package pl.com.galmelix.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class DataReaderTest {

	private HttpServer server;
	private String base;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data.bin", exchange -> {
			byte[] body = "served over http".getBytes(StandardCharsets.US_ASCII);
			// The exact body length is passed, so the reply goes out with a Content-Length header
			// rather than chunked.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 sends the 404 with no body at all.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void readsFileAndHttpUrl(@TempDir File dir) throws Exception {
		File file = new File(dir, "in.txt");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, DataReader.readData(file.toURI()));
		// Wrapping the same URI in InputData gives the same bytes through readBytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, DataReader.readBytes(new InputData(file.toURI())));

		assertEquals("served over http", new String(DataReader.readData(new URI(base + "/data.bin")), StandardCharsets.US_ASCII));
	}

	@Test
	void httpErrorAndMissingFileRaiseTransportException(@TempDir File dir) throws Exception {
		assertThrows(TransportException.class, () -> DataReader.readData(new URI(base + "/missing")));
		// A missing local file is reported as a TransportException as well.
		assertThrows(TransportException.class, () -> DataReader.readFromFile(new File(dir, "none").getPath()));
	}

	@Test
	void excludedHostBypassesProxy() throws Exception {
		SingleProxy single = new SingleProxy();
		single.setHost("127.0.0.1");
		single.setPort("1"); // nothing listens there
		single.setExcludedHosts("127.0.0.*|localhost");
		Proxy proxy = new Proxy();
		proxy.setHttpProxy(single);
		assertEquals(16, DataReader.readData(new URI(base + "/data.bin"), proxy).length);

		// With no exclusions, the same request goes to the proxy port where nothing listens, and
		// it fails.
		single.setExcludedHosts(null);
		assertThrows(TransportException.class, () -> DataReader.readData(new URI(base + "/data.bin"), proxy));
	}
}
