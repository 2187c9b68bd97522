package pl.com.galmelix.xml.model;

/**
 * Name of the method a signature container is processed with.
 */
public class SignatureMethod {

    /**
     * The method name as given; nothing here checks it.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
