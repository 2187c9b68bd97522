package pl.com.galmelix.xml.model.counter;

/**
 * The profile (signature format) of a counter-signature, by name.
 */
public class CounterProfile {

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
