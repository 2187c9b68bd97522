package pl.com.galmelix.xml.model;

/**
 * Documents signed with the named certificate.
 */
public class SignTarget {

    private String signingCertificate;

    public String getSigningCertificate() {
        return signingCertificate;
    }

    public void setSigningCertificate(String signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    private final java.util.List<SignTargetItem> items = new java.util.ArrayList<SignTargetItem>();

    public java.util.List<SignTargetItem> getItems() {
        return items;
    }
}
