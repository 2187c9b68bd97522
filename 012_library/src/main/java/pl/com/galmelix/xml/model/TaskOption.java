package pl.com.galmelix.xml.model;

/**
 * An option a task carries for its format.
 */
public class TaskOption {

    /**
     * The option text as given; null until set.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
