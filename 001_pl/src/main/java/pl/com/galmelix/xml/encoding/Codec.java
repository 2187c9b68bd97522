package pl.com.galmelix.xml.encoding;

import java.util.Base64;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.security.X509CertificateValue;
import pl.com.galmelix.xml.security.X509Data;

/** The key info the enveloped signers put in their signatures: the signing key's certificate. */
public class Codec {

    /**
     * The key info carries this single certificate, Base64-encoded from the bytes getCert returns.
     */
    public static X509Data encodeKeyInfo(KeyCertInfo keyCertInfo) {
        X509CertificateValue certificate = new X509CertificateValue();
        certificate.setValue(Base64.getEncoder().encodeToString(keyCertInfo.getCert()));
        X509Data data = new X509Data();
        data.getCertificates().add(certificate);
        return data;
    }
}
