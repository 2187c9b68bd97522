/*
 * Settings for a document-import web service (enable flag, endpoint URL, certificate). Each
 * instance keeps its own values or, when default config is switched on, takes all three from the
 * default profile held by ConfigManager.
 */
package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

public class EArchiwumProperties extends AbstractProperties implements EArchiwumPropertiesView
{
    private static final String     SERVICE_URL     = "https://docs-import.example/webservices/wsdocsimporter";

    private boolean                 enabled         = false;
    private String                  serviceURL      = SERVICE_URL;
    private CertificateInfoWrapper  certificate     = null;

    public EArchiwumProperties()
    {
    }

    /**
     * If prop is null, the fields keep their defaults; otherwise the certificate wrapper is
     * shared, not copied.
     */
    public EArchiwumProperties(EArchiwumProperties prop)
    {
        super(prop);

        if(prop != null)
        {
            enabled = prop.enabled;
            serviceURL = prop.serviceURL;
            certificate = prop.certificate;
        }
    }

    @Override
    public void setUseDefaultConfig(boolean useDefaultConfig)
    {
        super.setUseDefaultConfig(useDefaultConfig);

        // Turning default config off leaves the previously copied values in place; turning it on
        // overwrites all three fields.
        if(useDefaultConfig)
        {
            EArchiwumProperties prop = ConfigManager.getInstance().getDefaultProfile().getEArchiwumProperties();

            enabled = prop.enabled;
            serviceURL = prop.serviceURL;
            certificate = prop.certificate;
        }
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;

        // Disabling drops the chosen certificate, so re-enabling requires selecting one again.
        if(!enabled)
            certificate = null;
    }

    @Override
    public String getServiceURL()
    {
        return getValue(serviceURL);
    }

    public void setServiceURL(String serviceURL)
    {
        this.serviceURL = serviceURL;
    }

    @Override
    public CertificateInfoWrapper getCertificate()
    {
        return certificate;
    }

    public void setCertificate(CertificateInfoWrapper certificate)
    {
        this.certificate = certificate;
    }
}
