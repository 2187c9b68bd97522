/*
 * Read-only accessors that EncryptionProperties exposes for its certificate, compression flag,
 * algorithm and output folder.
 */
package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

public interface EncryptionPropertiesView
{
    public CertificateInfoWrapper getCertificate();

    public boolean isCompression();

    public EncryptionType getAlgorithm();

    public String getEncryptionFolder();
}
