package pl.com.galmelix.crypto.library.adapters;

import java.util.Date;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.x509.CertVerifier;

public class VerifyingAdapter2 extends SecureAdapterBase{


    protected String dataName = "";
    protected int index = -1;
    protected VerifyingProperties properties;
    protected VerifyingResultWrapper verifyingResult = null;

    protected IPublicProvider publicProvider;
    /** The outcome code and message a verification that did not fully succeed leaves. */
    protected int code = -1;
    protected String onlyImpactMessage = "";

    public int getFailCode() {
        return code;
    }

    public String getFailMessage() {
        return onlyImpactMessage;
    }

    
    protected void setNameAndIndex(String name, int index)
    {
       this.index = index;
       this.dataName = name;
    }


    /**
     * Ustawia referencję do obiektu, w którym ma zostać
     * umieszczony rezultat weryfikacji
     */
    public void setVerifyingResultWrapper(VerifyingResultWrapper result) {
        this.verifyingResult = result;
    }
    
    /**
     * Ustawia właściwości weryfikacji
     */
    public void setVerifyingProperties(VerifyingProperties properties)
    {
        this.properties = properties;
    }
    
    /**
     * Ustawia providera publicznego
     */
    public void setPublicProvider(IPublicProvider publicProvider)
    {
        this.publicProvider = publicProvider;
    }

    protected String getDataName() {
        return dataName;
    }

    protected int getIndex() {
        return index;
    }

    /**
     * Step 3 of a verification: the signer's certificate, its path through the local store (unless
     * only the cryptography is checked) and the store go on the result.
     */
    protected void recordSigningCertificate(Certificate signingCertificate, CertificateInfoWrapperFactory factory)
            throws Exception {
        fireBeginAction(3);
        if (verifyingResult != null) {
            if (!properties.isPerformOnlyCryptoVerification()) {
                if (SdkSettings.isUseTSL()) {
                    LocalStore.buildFromTSL(properties.getLocalStore(), signingCertificate, properties.getVerifyingDate());
                }
                verifyingResult.setCertPath(ASN1Utils.buildCertPath(signingCertificate, properties.getLocalStore(),
                        factory, properties.getVerifyingDate()));
            }
            verifyingResult.setVerifyingLocalStore(properties.getLocalStore());
            verifyingResult.setSigningCertificate(signingCertificate);
        }
        fireEndAction(3);
    }

    /**
     * Step 4: the signer's certificate checked as the PKCS#7 verifier does (validity and revocation
     * at the verifying date); false with code 1002 when it is not valid then.
     */
    protected boolean verifySigningCertificate(Certificate signingCertificate) throws Exception {
        fireBeginAction(4);
        Date time = properties.getVerifyingDate();
        CertVerifier verifier = new CertVerifier(properties, publicProvider, time, verifyingResult);
        verifier.setVerifyingDate(time);
        if (verifyingResult != null) {
            verifyingResult.setTime(time);
        }
        if (!verifier.validateSigningCertificate(signingCertificate)) {
            code = 1002;
            return false;
        }
        verifier.verifyCertificate(signingCertificate, true, 1, null);
        fireEndAction(4);
        return true;
    }

}
