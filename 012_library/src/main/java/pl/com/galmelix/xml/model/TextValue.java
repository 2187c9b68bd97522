package pl.com.galmelix.xml.model;

/**
 * A text value of a task (its profile name, an option).
 */
public class TextValue {

    /**
     * Leaves value null; the other constructor sets it directly.
     */
    public TextValue() {
    }

    public TextValue(String value) {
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
