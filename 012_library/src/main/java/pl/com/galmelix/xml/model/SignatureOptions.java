/*
 * Holds the signature algorithm and digest values chosen for a signature group; both can be set
 * here but not read back.
 */
package pl.com.galmelix.xml.model;

/**
 * Algorithm options of a signature group.
 */
public class SignatureOptions {

    private AlgorithmValue algorithm;

    public void setAlgorithm(AlgorithmValue algorithm) {
        this.algorithm = algorithm;
    }

    private DigestValue digest;

    public void setDigest(DigestValue digest) {
        this.digest = digest;
    }
}
