/*
 * Stand-in server (the project's own, for tests and the README's runs): the e-archive SOAP service
 * that the program's e-archive export (EArchiwumManager) sends signed document packages to, on
 * 127.0.0.1. The program is pointed at it by its own settings: the e-archive service address of
 * the active profile = http://127.0.0.1:PORT/archive.
 *
 *   java stubserver.EArchiveServer PORT [DIR]
 *
 * SOAP 1.1, RPC/encoded, namespace http://ws.archive-service.example/ (as Axis 1.4's Call sends it):
 *  - getChallenge() -> xsd:string: a new random challenge, valid for 10 minutes and for one upload.
 *  - addDocument(challenge: xsd:string, data: base64Binary) -> xsd:string: challenge is the Base64
 *    of a CMS/PKCS#7 SignedData holding a challenge this server gave out (attached) and signed by
 *    the sender; data is the package, a ZIP file. When the signature verifies, the challenge is
 *    one still open and the ZIP can be read, the package is stored in DIR (default
 *    target/earchive) as package-N.zip and the answer is
 *      <TransmissionResult><status>OK</status><description>stored as package-N.zip</description></TransmissionResult>
 *    otherwise <status>ERROR</status> with the reason in description.
 * Anything else gets a SOAP Fault.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EArchiveServer {

    public static final String NAMESPACE = "http://ws.archive-service.example/";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final long CHALLENGE_VALIDITY_MS = 10 * 60 * 1000L;

    private final File dir;
    private final SecureRandom random = new SecureRandom();
    /** Challenges given out and not used yet, with the time they were given. */
    private final Map<String, Long> challenges = new ConcurrentHashMap<String, Long>();
    private final AtomicInteger packages = new AtomicInteger();
    private HttpServer server;

    public EArchiveServer(File dir) {
        this.dir = dir;
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            int status = 200;
            String reply;
            try {
                reply = dispatch(TimeStampServer.readAll(exchange.getRequestBody()));
            } catch (Exception e) {
                status = 500;
                reply = fault("soapenv:Client", String.valueOf(e.getMessage()));
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private String dispatch(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document soap = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        NodeList bodies = soap.getElementsByTagNameNS(SOAP_ENV, "Body");
        if (bodies.getLength() == 0) {
            throw new IOException("not a SOAP 1.1 envelope");
        }
        Element body = (Element) bodies.item(0);
        Element call = firstElement(body);
        if (call == null || !NAMESPACE.equals(call.getNamespaceURI())) {
            throw new IOException("no operation of " + NAMESPACE + " in the body");
        }
        String operation = call.getLocalName();
        if ("getChallenge".equals(operation)) {
            return response(operation, getChallenge());
        }
        if ("addDocument".equals(operation)) {
            String challenge = text(body, parameter(call, "challenge", 0));
            String data = text(body, parameter(call, "data", 1));
            return response(operation, addDocument(challenge, Base64.getMimeDecoder().decode(data)));
        }
        throw new IOException("no operation " + operation);
    }

    public String getChallenge() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String challenge = Base64.getEncoder().encodeToString(bytes);
        challenges.put(challenge, Long.valueOf(System.currentTimeMillis()));
        return challenge;
    }

    /** Checks the signed challenge and the package and stores the package; the TransmissionResult XML. */
    public String addDocument(String signedChallengeB64, byte[] data) {
        String signedText;
        try {
            CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(signedChallengeB64));
            if (!verifies(signed) || signed.getSignedContent() == null) {
                return result(false, "the signature of the challenge does not verify");
            }
            signedText = new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return result(false, "the signed challenge cannot be read: " + e.getMessage());
        }
        Long given = challenges.remove(signedText);
        if (given == null || System.currentTimeMillis() - given.longValue() > CHALLENGE_VALIDITY_MS) {
            return result(false, "unknown, used or expired challenge");
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            if (zip.getNextEntry() == null) {
                return result(false, "the package is not a ZIP file or is empty");
            }
        } catch (IOException e) {
            return result(false, "the package is not a ZIP file: " + e.getMessage());
        }
        try {
            dir.mkdirs();
            String name = "package-" + packages.incrementAndGet() + ".zip";
            Files.write(new File(dir, name).toPath(), data);
            return result(true, "stored as " + name);
        } catch (IOException e) {
            return result(false, "the package cannot be stored: " + e.getMessage());
        }
    }

    private static boolean verifies(CMSSignedData signed) {
        try {
            if (signed.getSignerInfos().size() == 0) {
                return false;
            }
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                @SuppressWarnings("unchecked")
                Collection<X509CertificateHolder> match = signed.getCertificates().getMatches(signer.getSID());
                if (match.isEmpty() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(match.iterator().next()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String result(boolean success, String description) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TransmissionResult><status>" + (success ? "OK" : "ERROR")
                + "</status><description>" + escape(description) + "</description></TransmissionResult>";
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The parameter by name, else by position (RPC style). */
    private static Element parameter(Element call, String name, int index) throws IOException {
        int i = 0;
        Element byIndex = null;
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (name.equals(n.getLocalName())) {
                    return (Element) n;
                }
                if (i++ == index) {
                    byIndex = (Element) n;
                }
            }
        }
        if (byIndex == null) {
            throw new IOException("parameter " + name + " missing");
        }
        return byIndex;
    }

    /** The text of a parameter, following a SOAP-encoding href="#id" to its multiRef. */
    private static String text(Element body, Element value) throws IOException {
        String href = value.getAttribute("href");
        if (href.startsWith("#")) {
            String id = href.substring(1);
            NodeList all = body.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                if (id.equals(e.getAttribute("id"))) {
                    return e.getTextContent().trim();
                }
            }
            throw new IOException("no multiRef " + href);
        }
        return value.getTextContent().trim();
    }

    private static String response(String operation, String value) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
                + "<ns1:" + operation + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:ns1=\"" + NAMESPACE + "\"><" + operation + "Return xsi:type=\"xsd:string\">" + escape(value)
                + "</" + operation + "Return></ns1:" + operation + "Response></soapenv:Body></soapenv:Envelope>";
    }

    private static String fault(String code, String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body><soapenv:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring>"
                + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubserver.EArchiveServer PORT [DIR]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "target/earchive");
        int port = new EArchiveServer(dir).start(Integer.parseInt(args[0]));
        System.out.println("e-archive service on http://127.0.0.1:" + port + "/archive (packages in " + dir + ")");
    }
}
