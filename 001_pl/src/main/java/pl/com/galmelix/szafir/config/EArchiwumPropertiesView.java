/*
 * Read-only accessors that EArchiwumProperties exposes for its enabled flag, service URL and
 * certificate.
 */
package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

public interface EArchiwumPropertiesView
{
    public boolean isEnabled();
    public String getServiceURL();
    public CertificateInfoWrapper getCertificate();
}
