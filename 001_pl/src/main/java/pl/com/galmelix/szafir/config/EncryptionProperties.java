/*
 * Encryption settings (certificate, algorithm, compression flag and output folder), defaulting to
 * DES3EDE without compression; switching default config on pulls part of them from the default
 * profile.
 */
package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

public class EncryptionProperties extends AbstractProperties implements EncryptionPropertiesView
{
    private CertificateInfoWrapper  certificate         = null;
    /**
     * Default cipher when nothing else is chosen; setAlgorithm accepts any value, including null.
     */
    private EncryptionType          algorithm           = EncryptionType.DES3EDE;
    private boolean                 compression         = false;
    private String                  encryptionFolder    = null;

    public EncryptionProperties()
    {
    }

    /**
     * prop must not be null, because its fields are read directly; the certificate wrapper is
     * shared rather than copied.
     */
    public EncryptionProperties(EncryptionProperties prop)
    {
        super(prop);

        certificate = prop.certificate;
        compression = prop.compression;
        algorithm = prop.algorithm;
        encryptionFolder = prop.encryptionFolder;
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

    @Override
    public EncryptionType getAlgorithm()
    {
        return algorithm;
    }

    public void setAlgorithm(EncryptionType algorithm)
    {
        this.algorithm = algorithm;
    }

    @Override
    public boolean isCompression()
    {
        return compression;
    }

    public void setCompression(boolean compression)
    {
        this.compression = compression;
    }

    @Override
    public String getEncryptionFolder()
    {
        return encryptionFolder;
    }

    public void setEncryptionFolder(String encryptionFolder)
    {
        this.encryptionFolder = encryptionFolder;
    }

    @Override
    public void setUseDefaultConfig(boolean useDefaultConfig)
    {
        super.setUseDefaultConfig(useDefaultConfig);

        // Only compression and algorithm come from the default profile; certificate and
        // encryptionFolder keep this instance's values, and switching default config off leaves
        // the copied values as they are.
        if(useDefaultConfig)
        {
            EncryptionProperties prop = ConfigManager.getInstance().getDefaultProfile().getEncryptionProperties();

            compression = prop.compression;
            algorithm = prop.algorithm;
        }
    }
}
