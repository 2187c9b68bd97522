package pl.com.galmelix.xml.model.keyed;

/**
 * The operation a keyed XML signing task performs (by name).
 */
public class Operation {

    /**
     * Operation name as given; nothing here checks it.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
