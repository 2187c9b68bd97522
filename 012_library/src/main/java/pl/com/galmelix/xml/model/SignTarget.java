/*
 * Pairs a signing certificate, kept as text, with a list of items. getItems returns the list
 * itself, so callers add items to it directly.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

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

    private final List<SignTargetItem> items = new ArrayList<SignTargetItem>();

    public List<SignTargetItem> getItems() {
        return items;
    }
}
