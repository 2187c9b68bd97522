package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** Tells whether a key's certificate is a qualified one. */
public interface IQualifyingCertificate {
    boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws Exception;
}
