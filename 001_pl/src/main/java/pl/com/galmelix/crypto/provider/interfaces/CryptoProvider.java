package pl.com.galmelix.crypto.provider.interfaces;

import java.io.IOException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * A key source the library's ProviderManager manages (a PKCS#11 module, key store files):
 * initialized before its keys are listed, stopped when the application ends.
 */
public interface CryptoProvider {
    void initialize() throws ProviderException, IOException;
    KeyCertInfo[] getKeyCertInfos() throws ProviderException;
    void stop() throws ProviderException;
}
