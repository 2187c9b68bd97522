/*
 * Bundles the documents to sign with the key and certificate list and the algorithm options that
 * apply to all of them.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Documents signed with one of the given certificates.
 */
public class SignatureGroup {

    private final List<SignatureItem> items = new ArrayList<SignatureItem>();

    /**
     * Returns the live list, so items are added through it; there is no setter or adder.
     */
    public List<SignatureItem> getItems() {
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
