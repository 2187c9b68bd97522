/*
 * Stand-in server (the project's own, for tests and the README's runs): an RFC 3161 time-stamping
 * authority over HTTP on 127.0.0.1, in place of the qualified TSA the program's time-stamp jobs
 * call. The program is pointed at it by its time-stamping settings (the TSA address).
 *
 *   java stubserver.TimeStampServer PORT [DIR]
 *
 * POST a DER TimeStampReq (Content-Type application/timestamp-query) to any path; the answer is a
 * DER TimeStampResp (application/timestamp-reply) made by bcpkix's TimeStampResponseGenerator:
 * granted with a token signed SHA256withRSA by the TSA key in DIR (default target/tsa;
 * tsa.cer there is the certificate to trust), nonce and policy as asked (default policy
 * 1.3.6.1.4.1.99999.1.1), the certificate included when certReq is set. A request wrapped in a
 * CMS SignedData (the program's "authorisation" mode) has its signature checked first. Requests
 * with an unknown digest algorithm or that don't parse are rejected in the reply, as RFC 3161 says.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.Store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TimeStampServer {

    public static final String DEFAULT_POLICY = "1.3.6.1.4.1.99999.1.1";

    private final ServerKeys keys;
    private final TimeStampResponseGenerator responseGenerator;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private HttpServer server;

    public TimeStampServer(File dir) throws IOException, GeneralSecurityException {
        this.keys = ServerKeys.loadOrCreate(dir, "tsa", "Test TSA", true);
        try {
            TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivateKey(), keys.getCertificate()),
                    new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                    new ASN1ObjectIdentifier(DEFAULT_POLICY));
            tokenGenerator.addCertificates(new JcaCertStore(Collections.singletonList(keys.getCertificate())));
            this.responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
        } catch (Exception e) {
            throw new GeneralSecurityException("Cannot set up the TSA: " + e.getMessage(), e);
        }
    }

    public ServerKeys getKeys() {
        return keys;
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
            byte[] reply = answer(readAll(exchange.getRequestBody()));
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            exchange.close();
        }
    }

    /** The DER TimeStampResp for a DER request (plain, or wrapped in a CMS SignedData). */
    public byte[] answer(byte[] body) throws IOException {
        try {
            byte[] requestBytes = body;
            ContentInfo contentInfo = asSignedData(body);
            if (contentInfo != null) {
                CMSSignedData signed = new CMSSignedData(contentInfo);
                // Any signer whose certificate travels in the request and whose signature verifies
                // is accepted. No list of allowed requesters is kept, unlike a TSA that authorises
                // its callers.
                if (!signatureValid(signed)) {
                    return fail(PKIFailureInfo.badRequest, "the signature of the request does not verify");
                }
                requestBytes = (byte[]) signed.getSignedContent().getContent();
            }
            TimeStampRequest request = new TimeStampRequest(requestBytes);
            // The time comes from this machine's clock and the serial from a counter that starts
            // at the start-up time in milliseconds, not from a trusted time source.
            return responseGenerator.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
        } catch (Exception e) {
            return fail(PKIFailureInfo.badDataFormat, "the request cannot be read: " + e.getMessage());
        }
    }

    private byte[] fail(int failInfo, String text) throws IOException {
        try {
            return responseGenerator.generateFailResponse(PKIStatus.REJECTION, failInfo, text).getEncoded();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static ContentInfo asSignedData(byte[] body) {
        try {
            ContentInfo info = ContentInfo.getInstance(body);
            return CMSObjectIdentifiers.signedData.equals(info.getContentType()) ? info : null;
        } catch (RuntimeException e) {
            return null; // a plain TimeStampReq
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean signatureValid(CMSSignedData signed) {
        Store<X509CertificateHolder> certificates = signed.getCertificates();
        if (signed.getSignerInfos().size() == 0) {
            return false;
        }
        try {
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                Collection<X509CertificateHolder> match = certificates.getMatches(signer.getSID());
                if (match.isEmpty()
                        || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(match.iterator().next()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubserver.TimeStampServer PORT [DIR]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "target/tsa");
        TimeStampServer tsa = new TimeStampServer(dir);
        int port = tsa.start(Integer.parseInt(args[0]));
        System.out.println("time-stamp server on http://127.0.0.1:" + port + "/ (certificate " + new File(dir, "tsa.cer") + ")");
    }
}
