package pl.com.galmelix.xml.model;

/**
 * The public key algorithm of the signatures of a container.
 */
public class PublicKeyAlgorithm {

    public PublicKeyAlgorithm() {
    }

    /**
     * Keeps the algorithm name as text; nothing checks it against known names.
     */
    public PublicKeyAlgorithm(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
