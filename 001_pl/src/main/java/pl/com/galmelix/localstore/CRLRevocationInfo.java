/*
 * Carries CRL-based revocation data, built from a current CRL with optional historical CRLs, from
 * encoded CRL bytes decoded on construction, or from CRL addresses. Each constructor fills only
 * some fields, and the rest keep their defaults of null, an empty string or an empty list.
 * getRevocationType reports this object as CRL information.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.CrlStructure;

public class CRLRevocationInfo implements RevocationInformation {

    private CrlStructure currentCrl = null;

    public CrlStructure getCrlUsedToVerify() {
        return crlUsedToVerify;
    }

    public void setCrlUsedToVerify(CrlStructure crlUsedToVerify) {
        this.crlUsedToVerify = crlUsedToVerify;
    }

    private CrlStructure crlUsedToVerify = null;

    public CrlStructure getCurrentCrl() {
        return currentCrl;
    }

    /**
     * This one list instance is kept for the object's life: replaceHistoricalCRLs refills it in
     * place, and the getter hands out this same list.
     */
    private List<CrlStructure> historicalCRLs = new ArrayList<>();

    public List<CrlStructure> getHistoricalCRLs() {
        return historicalCRLs;
    }

    private void replaceHistoricalCRLs(List<CrlStructure> hCRLs) {
        historicalCRLs.clear();
        // A null argument leaves the list empty rather than setting it to null.
        if (hCRLs != null) {
            historicalCRLs.addAll(hCRLs);
        }
    }

    private String crlAddress = "";
    private List<String> historicalCRLsAddresses = new ArrayList<>();

    public CRLRevocationInfo(String crlAddress, List<String> historicalCRLsAddresses) {
        this.crlAddress = crlAddress;
        if (historicalCRLsAddresses != null) {
            // A null argument keeps the default empty list, while a non-null one is stored by
            // reference, so the caller's list and this field are the same object.
            this.historicalCRLsAddresses = historicalCRLsAddresses;
        }
    }

    public CRLRevocationInfo(CrlStructure currentCrl, List<CrlStructure> historicalCRLs) {
        this.currentCrl = currentCrl;
        replaceHistoricalCRLs(historicalCRLs);
    }


    public CRLRevocationInfo(byte[] crlEncoded) throws CRLException, CertificateException, InvalidBERException {
        // A decoding failure is thrown as one of the declared CRL, certificate or BER exceptions,
        // and no object is created.
        currentCrl = CrlStructure.decode(crlEncoded);
    }

    public CRLRevocationInfo(CrlStructure crl) {
        this.currentCrl = crl;

    }

    public List<String> getHistoricalCRLsAddresses() {
        return historicalCRLsAddresses;
    }

    public void setHistoricalCRLsAddresses(List<String> addresses) {
        // The stored list is cleared and refilled, so a list passed in through the first
        // constructor changes for its caller too; a null argument makes addAll throw.
        historicalCRLsAddresses.clear();
        historicalCRLsAddresses.addAll(addresses);
    }

    public String getCRLAddress() {
        return crlAddress;
    }

    public void setCRLAddress(String crlAddress) {
        this.crlAddress = crlAddress;
    }

    @Override
    public RevocationType getRevocationType() {
        return RevocationType.CRL;
    }

}
