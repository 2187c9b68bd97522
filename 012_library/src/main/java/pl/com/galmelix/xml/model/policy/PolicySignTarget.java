package pl.com.galmelix.xml.model.policy;

import pl.com.galmelix.xml.model.SignatureItem;

/**
 * What a policy sign request signs: a primary target, or else a secondary one (a document and where its
 * signature goes).
 */
public class PolicySignTarget {

    /**
     * No setters here; null unless set while reading XML.
     */
    private PolicyPrimaryTarget primaryTarget;

    public PolicyPrimaryTarget getPrimaryTarget() {
        return primaryTarget;
    }

    /**
     * A SignatureItem, so it carries the document and where its signature goes.
     */
    private SignatureItem secondaryTarget;

    public SignatureItem getSecondaryTarget() {
        return secondaryTarget;
    }
}
