package pl.com.galmelix.keystore;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;

/** Certificate checks used when a certificate is looked up on a trusted list. */
public class KeystoreUtils {

    /** Whether {@code certificate}'s signature verifies with the public key of {@code issuer}. */
    public static boolean isSignedBy(Certificate certificate, Certificate issuer) {
        // Any exception at all, whether a parse error, an unsupported algorithm or a wrong key,
        // yields false. Callers therefore cannot tell a malformed certificate from a bad
        // signature.
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate signed = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(ASN1Utils.encode(certificate)));
            X509Certificate signer = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(ASN1Utils.encode(issuer)));
            // Only the signature is checked here, not validity dates or name chaining.
            signed.verify(signer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
