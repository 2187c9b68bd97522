package pl.com.galmelix.xml.model;

/**
 * Parameters of a task definition: the signature format, whether the data goes inside, where the signatures go.
 */
public class TaskParameters {

    /**
     * Getters only; each field is null when the XML leaves it out.
     */
    private TextValue format;

    public TextValue getFormat() {
        return format;
    }

    private BooleanValue booleanValue;

    public BooleanValue getBooleanValue() {
        return booleanValue;
    }

    private TextValue outputLocation;

    public TextValue getOutputLocation() {
        return outputLocation;
    }
}
