/*
 * Mutable model of a container of signed documents. Algorithm and method have setters only, while
 * the public key algorithm and the main certificate have full accessors. Entries are kept in the
 * order they were added.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import pl.com.galmelix.xml.model.types.SignatureAlgorithm;

/**
 * Signed documents whose signatures are verified or time-stamped.
 */
public class SignatureContainer {

    private SignatureAlgorithm algorithm;

    public void setAlgorithm(SignatureAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    private SignatureMethod method;

    public void setMethod(SignatureMethod method) {
        this.method = method;
    }

    private final ArrayList<SignatureEntry> entries = new ArrayList<SignatureEntry>();

    public void addEntry(SignatureEntry item) {
        entries.add(item);
    }

    /**
     * Returns a new array on each call, empty when no entry was added, so changing it leaves the
     * container's entries untouched.
     */
    public SignatureEntry[] getEntries() {
        return entries.toArray(new SignatureEntry[entries.size()]);
    }

    private PublicKeyAlgorithm publicKeyAlgorithm;

    public PublicKeyAlgorithm getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(PublicKeyAlgorithm publicKeyAlgorithm) {
        this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    /**
     * Null until setMainCertificate is called, so a reader checks it before calling getValue.
     */
    private MainCertificate mainCertificate;

    public MainCertificate getMainCertificate() {
        return mainCertificate;
    }

    public void setMainCertificate(MainCertificate mainCertificate) {
        this.mainCertificate = mainCertificate;
    }
}
