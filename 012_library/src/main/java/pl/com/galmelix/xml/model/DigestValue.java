package pl.com.galmelix.xml.model;

/**
 * Name of a digest algorithm option.
 */
public class DigestValue {

    /**
     * The name stays null until setName is called.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
