package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** A provider whose certificate can be read only with the password (a locked key store file). */
public interface ILockedPrivateProvider {
    /**
     * true when the password unlocked the key's certificate.
     */
    boolean unlock(char[] password, KeyCertInfo keyCertInfo);
}
