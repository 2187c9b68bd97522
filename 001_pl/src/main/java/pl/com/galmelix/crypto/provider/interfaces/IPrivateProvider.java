package pl.com.galmelix.crypto.provider.interfaces;

import java.io.IOException;
import java.util.List;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyGenResult;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.SecurityProviderException;

/** A source of private keys (a token, a key store, CAPI): lists its keys, signs and decrypts with them. */
public interface IPrivateProvider {
    /**
     * CryptoProvider maps open and close onto initialize and stop.
     */
    void close() throws ProviderException;
    void open() throws ProviderException, IOException;
    List<KeyCertInfo> getKeyCertList() throws ProviderException;
    /**
     * In CryptoProvider's default, dataToSign is the digest of hashAlg, not the message, and
     * pwdContainer is unused.
     */
    byte[] signData(byte[] dataToSign, SupportedDigestAlgorithm hashAlg, KeyCertInfo keyCert, PasswordContainer pwdContainer) throws ProviderException, PasswordException, SecurityProviderException;
    KeyGenResult generateKey(KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException;
    KeyGenResult createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException, SecurityProviderException;
    /**
     * CryptoProvider's default for this and the members below throws
     * UnsupportedOperationException; only an overriding provider answers.
     */
    boolean isHardware();
    boolean isCardInReader() throws ProviderException, IOException;
    /** The device's token configuration (CAPIProvider gives its TokenConfig); no caller reads it through this interface. */
    Object checkDevice();
    byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException;
    String getLibraryName();
    boolean isCloseSessionMode();
    void setCloseSessionMode(boolean closeSessionMode);
    boolean hasPrivateKey(KeyCertInfo keyCertInfo);
}
