package pl.com.galmelix.xml.model;

/**
 * Documents signed with one of the given certificates.
 */
public class SignatureGroup {

    private final java.util.List<SignatureItem> items = new java.util.ArrayList<SignatureItem>();

    public java.util.List<SignatureItem> getItems() {
        return items;
    }

    private KeyCertList keys;

    public KeyCertList getKeys() {
        return keys;
    }

    public void setKeys(KeyCertList keys) {
        this.keys = keys;
    }

    private SignatureOptions options;

    public SignatureOptions getOptions() {
        return options;
    }

    public void setOptions(SignatureOptions options) {
        this.options = options;
    }
}
