package pl.com.galmelix.crypto.provider.interfaces;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyGenResult;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * A key source the library's ProviderManager manages (a PKCS#11 module, key store files):
 * initialized before its keys are listed, stopped when the application ends. It is the private
 * provider of the keys it lists: a signer's signData reaches its own sign (login, password asked
 * through the PasswordContainer, RSA PKCS#1 v1.5 over the hash's DigestInfo). What it has no
 * member for is unsupported.
 */
public interface CryptoProvider extends IPrivateProvider {
    void initialize() throws ProviderException, IOException;
    KeyCertInfo[] getKeyCertInfos() throws ProviderException;
    void stop() throws ProviderException;
    byte[] sign(byte[] data, KeyCertInfo keyCertInfo) throws ProviderException, PasswordException;

    default byte[] signData(byte[] dataToSign, SupportedDigestAlgorithm hashAlg, KeyCertInfo keyCert, PasswordContainer pwdContainer) throws ProviderException, PasswordException {
        // dataToSign must already be the hashAlg digest. It is wrapped in a DigestInfo with NULL
        // parameters and handed to sign. For SHA-256 that is a 19-byte prefix plus the 32-byte
        // digest, 51 bytes in all. pwdContainer is not used here.
        return sign(ASN1Util.encode(new DigestInfo(new AlgorithmIdentifier(hashAlg.getOid(), new NULL()), new OCTET_STRING(dataToSign))), keyCert);
    }
    default void open() throws ProviderException, IOException { initialize(); }
    /**
     * Arrays.asList gives a fixed-size list: adding or removing throws.
     */
    default List<KeyCertInfo> getKeyCertList() throws ProviderException { return Arrays.asList(getKeyCertInfos()); }
    default void close() throws ProviderException { stop(); }
    /**
     * From here on, every member throws UnsupportedOperationException unless overridden,
     * isHardware included. Callers must know the provider overrides the one they call.
     */
    default KeyGenResult generateKey(KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) { throw new UnsupportedOperationException(); }
    default KeyGenResult createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) { throw new UnsupportedOperationException(); }
    default byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) { throw new UnsupportedOperationException(); }
    default boolean isHardware() { throw new UnsupportedOperationException(); }
    default boolean isCardInReader() { throw new UnsupportedOperationException(); }
    default Object checkDevice() { throw new UnsupportedOperationException(); }
    default String getLibraryName() { throw new UnsupportedOperationException(); }
    default boolean isCloseSessionMode() { throw new UnsupportedOperationException(); }
    default void setCloseSessionMode(boolean closeSessionMode) { throw new UnsupportedOperationException(); }
    default boolean hasPrivateKey(KeyCertInfo keyCertInfo) { throw new UnsupportedOperationException(); }
}
