/*
 * Certificate manager for the e-archive flow that replaces the inherited signing-certificate
 * limitation after the base constructor has run with false.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.IOException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.EArchiwumPropertiesView;
import pl.com.galmelix.szafir.util.CertificateLimitation;
import pl.com.galmelix.szafir.util.CertificateLimitationType;
import pl.com.galmelix.szafir.util.CertificateManager;

public class EACertificateManager extends CertificateManager {

    public EACertificateManager(boolean allUnqualified) throws IOException, ProviderException {
        super(false);
        EArchiwumPropertiesView prop = ConfigManager.getInstance().getActiveProfileView().getEArchiwumProperties();
        // Signing is limited to the configured certificate as the advisable one only when
        // unqualified certificates are not forced and the active profile names one; otherwise any
        // unqualified certificate is accepted.
        if (!allUnqualified && (prop.getCertificate() != null)) {
            signingCertLimitation = new CertificateLimitation(CertificateLimitationType.ADVISABLE_CERT, prop.getCertificate());
        } else {
            signingCertLimitation = new CertificateLimitation(CertificateLimitationType.UNQUALIFIED_CERT);
        }
    }

}
