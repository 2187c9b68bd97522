package pl.com.galmelix.xml.model;

/**
 * Parameters of a task definition: the signature format, whether the data goes inside, where the signatures go.
 */
public class TaskParameters {

    private TextValue format;

    public TextValue getFormat() {
        return format;
    }

    public void setFormat(TextValue format) {
        this.format = format;
    }

    private BooleanValue booleanValue;

    public BooleanValue getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(BooleanValue booleanValue) {
        this.booleanValue = booleanValue;
    }

    private TextValue outputLocation;

    public TextValue getOutputLocation() {
        return outputLocation;
    }

    public void setOutputLocation(TextValue outputLocation) {
        this.outputLocation = outputLocation;
    }
}
