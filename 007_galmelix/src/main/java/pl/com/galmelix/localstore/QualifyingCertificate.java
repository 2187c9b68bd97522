package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.pki.CertificatePaths;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;

/**
* Implementacja interfejsu {@link QualifyingCertificateChecker QualifyingCertificateChecker} 
* pozwalająca na weryfikowanie, czy przesłany do weryfikacji certyfikat jest zgodny z zestawem LocalStore. 
*/
public class QualifyingCertificate implements QualifyingCertificateChecker {
    private LocalStore store = null;
    private static final String nullStoreMessage;

    static {
        char[] cc;
        int i;

        cc = "".toCharArray();
        i = 0;
        do {
            switch( i % 5) {
            case 0:
                cc[i] ^= 84;
                break;
            case 1:
                cc[i] ^= 118;
                break;
            case 2:
                cc[i] ^= 127;
                break;
            case 3:
                cc[i] ^= 13;
                break;
            default:
                cc[i] ^= 54;
                break;
            }
            i++;
        } while( i < cc.length);
        nullStoreMessage = new String( cc).intern();
    }
    
    /**
     * Tworzy obiekt.
     * 
     * @param localStore zestaw certyfikatów CA, względem którego ma być dokonywana weryfikacja certyfikatu 
     */
    public QualifyingCertificate(LocalStore localStore) {
        if( LocalStore.debugEnabled || (store = localStore) != null) return;
        throw new IllegalArgumentException(nullStoreMessage);
    }
    
    /**
     *  Sprawdza, czy zadany certyfikat jest zgodny z certyfikatami zestawu. 
     *  
     *  @param certInfo opis certyfikatu i powiązanego zestawu własnej ścieżki
     *  @return {@code true}, jeśli certyfikat pochodzi z zestawu certyfikatów CA
     *  @throws InvalidBERException 
     *  @throws NoSuchFieldException dla wyjątku CryptoException
     */
    public boolean isQualifyingCertificicate( KeyCertInfo certInfo) throws InvalidBERException, NoSuchFieldException {
        try { 
            return  CertificatePaths.isQualifying( certInfo.getCertDecoded(), store);
        } catch( CryptoException ce) {
            throw new NoSuchFieldException( ce.getMessage());
        }
    }
}
