package pl.com.galmelix.xml.model;

/**
 * A flag of a task (whether the data goes into the signature).
 */
public class BooleanValue {

    public BooleanValue() {
    }

    public BooleanValue(boolean value) {
        this.value = value;
    }

    private boolean value;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /** The flag in its text form ("true"/"false"). */
    public void setValue(String text) {
        // Only "true", in any letter case, gives true. Null or any other text gives false without
        // an error.
        this.value = Boolean.parseBoolean(text);
    }
}
