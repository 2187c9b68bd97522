package pl.com.galmelix.xml.model;

/**
 * The location of a task item (a URI in text form).
 */
public class InputUri {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public java.net.URI getLocation() throws java.net.URISyntaxException {
        return new java.net.URI(value);
    }
}
