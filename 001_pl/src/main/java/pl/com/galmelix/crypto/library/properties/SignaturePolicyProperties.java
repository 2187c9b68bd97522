package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/** The signature policy a signature names: its identifier and the digest of the policy document. */
public class SignaturePolicyProperties {
    private String identifier;
    private SupportedDigestAlgorithm digestAlgo;
    /**
     * The digest is kept as text, with digestAlgo naming the algorithm, so the two have to be set
     * together.
     */
    private String digestValue;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setDigestAlgo(SupportedDigestAlgorithm digestAlgo) {
        this.digestAlgo = digestAlgo;
    }

    public void setDigestValue(String digestValue) {
        this.digestValue = digestValue;
    }
}
