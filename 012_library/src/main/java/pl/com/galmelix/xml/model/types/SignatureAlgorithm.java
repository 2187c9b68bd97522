package pl.com.galmelix.xml.model.types;

/**
 * Name of the signature algorithm of a signature container.
 */
public class SignatureAlgorithm {

    /**
     * Leaves name null; the other constructor sets it directly.
     */
    public SignatureAlgorithm() {
    }

    public SignatureAlgorithm(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
