/*
 * Stand-in server (the project's own, for tests and the README's runs): the update site that the
 * program's "check for a new version" (UpdateManager) reads, on 127.0.0.1. The program is pointed
 * at it by its own settings: techConfig.xml's updateURL = http://127.0.0.1:PORT/download/descriptor_2.xml.
 *
 *   java stubserver.UpdateServer PORT INSTALLER_FILE VERSION BUILD [DIR]
 *
 * GET /download/descriptor_2.xml  the version descriptor (format: update-descriptor.xsd beside this
 *                                 file) of INSTALLER_FILE: version, build, file name, size,
 *                                 location (http://127.0.0.1:PORT/download/) and sig, the Base64
 *                                 SHA256withRSA signature of the file by the update-signing key
 *                                 in DIR (default stubs/stubserver/update-keys, a test key kept in
 *                                 the project; update-signing.cer there is the certificate the
 *                                 program verifies the file with, its resource szafir_signing.cer).
 * GET /download/<file name>       the installer file; a "Range: bytes=N-" request continues an
 *                                 interrupted download (206 Partial Content).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Signs the installer once, in the constructor, with the key from ServerKeys. It answers GET or
 * HEAD under /download/ with either the generated descriptor or the whole or partial installer;
 * any other method gets 405 and any other path 404. The descriptor's location uses the port
 * recorded by start, so descriptor() called before start gives port 0.
 */
public class UpdateServer {

    public static final String DESCRIPTOR_PATH = "/download/descriptor_2.xml";
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File installer;
    private final String version;
    private final long build;
    private final ServerKeys keys;
    private final String signature;
    private HttpServer server;
    private int port;

    public UpdateServer(File installer, String version, long build, File dir) throws IOException, GeneralSecurityException {
        if (!installer.isFile()) {
            throw new IOException("No installer file " + installer);
        }
        this.installer = installer;
        this.version = version;
        this.build = build;
        this.keys = ServerKeys.loadOrCreate(dir, "update-signing", "Test update signing", false);
        Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
        signer.initSign(keys.getPrivateKey());
        signer.update(Files.readAllBytes(installer.toPath()));
        this.signature = Base64.getEncoder().encodeToString(signer.sign());
    }

    public ServerKeys getKeys() {
        return keys;
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/download/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The descriptor of the installer, as served. */
    public String descriptor() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<descriptor>\n"
                + "  <version>" + escape(version) + "</version>\n"
                + "  <build>" + build + "</build>\n"
                + "  <fileName>" + escape(installer.getName()) + "</fileName>\n"
                + "  <fileSize>" + installer.length() + "</fileSize>\n"
                + "  <location>http://127.0.0.1:" + port + "/download/</location>\n"
                + "  <sig>" + signature + "</sig>\n"
                + "</descriptor>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            if (DESCRIPTOR_PATH.equals(path)) {
                byte[] body = descriptor().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                send(exchange, 200, body, 0, body.length);
            } else if (("/download/" + installer.getName()).equals(path)) {
                sendInstaller(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendInstaller(HttpExchange exchange) throws IOException {
        byte[] content = Files.readAllBytes(installer.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, content, 0, content.length);
            return;
        }
        // Only a single bytes=N- or bytes=N-M range is served. A suffix range such as bytes=-500,
        // a list of ranges, or a first byte at or past the end gets 416 with the full size. A last
        // byte past the end is cut to the end, so bytes=10-999 of a 100-byte file sends bytes
        // 10-99.
        Matcher m = RANGE.matcher(range.trim());
        long first = m.matches() ? Long.parseLong(m.group(1)) : -1;
        long last = m.matches() && !m.group(2).isEmpty() ? Long.parseLong(m.group(2)) : content.length - 1L;
        if (first < 0 || first >= content.length || last < first) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        last = Math.min(last, content.length - 1L);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
        send(exchange, 206, content, (int) first, (int) (last - first + 1));
    }

    private static void send(HttpExchange exchange, int status, byte[] body, int offset, int length) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, offset, length);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java stubserver.UpdateServer PORT INSTALLER_FILE VERSION BUILD [DIR]");
            System.exit(2);
        }
        File dir = new File(args.length > 4 ? args[4] : "stubs/stubserver/update-keys");
        UpdateServer update = new UpdateServer(new File(args[1]), args[2], Long.parseLong(args[3]), dir);
        int port = update.start(Integer.parseInt(args[0]));
        System.out.println("update server: http://127.0.0.1:" + port + DESCRIPTOR_PATH + " (signing certificate "
                + new File(dir, "update-signing.cer") + ")");
    }
}
