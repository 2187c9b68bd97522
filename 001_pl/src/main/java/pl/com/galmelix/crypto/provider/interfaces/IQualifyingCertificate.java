package pl.com.galmelix.crypto.provider.interfaces;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Tells whether a key's certificate is a qualified one; NoSuchFieldException when the key's
 * certificate can't be read yet (a locked key store).
 */
public interface IQualifyingCertificate {
    /**
     * InvalidBERException: the certificate's ASN.1 encoding could not be decoded.
     */
    boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException;
}
