package pl.com.galmelix.xml.model.tree;

/**
 * The operation a tree task performs (by name).
 */
public class TreeOperation {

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
