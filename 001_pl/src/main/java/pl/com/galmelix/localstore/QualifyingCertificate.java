/*
 * Decides whether a certificate counts as qualifying. It checks the qualification type of the
 * decoded certificate against a required local store at the current time. When the SDK setting for
 * non-repudiation is on, it also checks a key usage of the certificate. Crypto failures are
 * printed and thrown again as NoSuchFieldException with the same message.
 */
package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.QualificationType;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.properties.internal.SdkSettings;

public class QualifyingCertificate implements IQualifyingCertificate {

    private static final String errorMessage = "";

    private LocalStore localStore = null;

    public QualifyingCertificate(LocalStore localStore) {
        // A null store is rejected here, so a constructed instance always holds a store to check
        // against.
        if (localStore == null) {
            throw new IllegalArgumentException(errorMessage);
        }
        this.localStore = localStore;
    }

    @Override
    public boolean isQualifyingCertificicate(KeyCertInfo k) throws InvalidBERException, NoSuchFieldException {
        try {

            // Qualification is evaluated as of the moment of the call, using this instance's
            // store.
            boolean qualifying = QualificationType.QUALIFIED.equals(ASN1Utils.getQualificationType(k.getCertDecoded(), localStore, new Date()));
            if (qualifying) {
                // the key usage is checked only when non-repudiation is required
                if (SdkSettings.isQualifiedNonrepudation()) {
                    qualifying = k.hasKeyUsageId(1);
                }
            }
            return qualifying;
        } catch (CryptoException ce) {
            ce.printStackTrace();
            throw new NoSuchFieldException(ce.getMessage());
        }

    }


}
