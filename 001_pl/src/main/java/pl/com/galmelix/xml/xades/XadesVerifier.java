package pl.com.galmelix.xml.xades;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter2;
import pl.com.galmelix.xml.document.SignedDocument;

/**
 * Verifies one XAdES signature (VerifyingAdapter's XAdES branch): the XML-DSig references and
 * signature value through Santuario with the certificate of the signature's KeyInfo, then that
 * certificate as the PKCS#7 verifier does (path through the local store, validity and revocation
 * at the verifying date). Detached references resolve against the signature file's location.
 * Fail codes: 1009 the signature, 1002 the certificate not valid at the verifying date.
 */
public class XadesVerifier extends VerifyingAdapter2 {

    /** Where the verified signature file stands (detached data is looked up beside it). */
    public static class SignatureFileInfo {
        private URI signatureFileURI;
        private URI signatureFileLocation;

        public void setSignatureFileURI(URI uri) {
            this.signatureFileURI = uri;
        }

        public void setSignatureFileLocation(URI location) {
            this.signatureFileLocation = location;
        }

        /** The base URI detached references are resolved against, null when none is known. */
        String getBaseURI() {
            // An explicit location wins. Otherwise it is the URI's directory, e.g.
            // file:/a/b/sig.xml resolves "." to file:/a/b/.
            if (signatureFileLocation != null)
                return signatureFileLocation.toString();
            return signatureFileURI == null ? null : signatureFileURI.resolve(".").toString();
        }
    }

    public final SignatureFileInfo signatureFileInfo = new SignatureFileInfo();

    private XadesUpdateService xadesUpdateService = null;

    public void setXadesUpdateService(XadesUpdateService xadesUpdateService) {
        this.xadesUpdateService = xadesUpdateService;
    }

    public boolean verifySignature(SignedDocument signature) throws Exception {
        // The result state is reset before every verification, so a fail code never carries over
        // from an earlier call.
        onlyImpactMessage = "";
        code = -1;
        Init.init();

        // The MIME decoder accepts line breaks inside the base64 certificate text.
        byte[] encoded = Base64.getMimeDecoder()
                .decode(signature.getKeyInfo().getX509Data().getX509Certificate().getValue());
        // The same bytes are decoded twice: the JSS form for recording and checking the
        // certificate, the JCA form for Santuario.
        Certificate signingCertificate = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), encoded);
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));

        recordSigningCertificate(signingCertificate, certificateInfoWrapperFactory);

        Element element = signature.getSignatureElement();
        // IDs are registered over the whole document, not only the signature, since references may
        // point anywhere in it.
        registerIds(element.getOwnerDocument().getDocumentElement());
        XMLSignature xmlSignature = new XMLSignature(element, signatureFileInfo.getBaseURI(), false);
        // A failed reference digest or signature value gives 1009, and the certificate is then not
        // checked.
        if (!xmlSignature.checkSignatureValue(x509)) {
            code = 1009;
            return false;
        }
        // Crypto-only verification stops before path, validity and revocation checks.
        if (properties.isPerformOnlyCryptoVerification()) {
            return true;
        }

        return verifySigningCertificate(signingCertificate);
    }

    /** Marks every {@code Id} attribute as the element's DOM ID, so same-document references resolve. */
    private static void registerIds(Node node) {
        // Only element nodes are walked; recursion depth follows the document's nesting.
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return;
        Element e = (Element) node;
        if (e.hasAttributeNS(null, Constants._ATT_ID))
            e.setIdAttributeNS(null, Constants._ATT_ID, true);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            registerIds(n);
    }
}
