package pl.com.galmelix.xml.model.parallel;

/**
 * The profile (signature format) of a parallel signature, by name.
 */
public class ParallelProfile {

    /**
     * Format name as given; nothing here checks it.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
