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

    /** The file name: the part of the location after its last '/'. */
    public String getName() {
        return value.substring(value.lastIndexOf('/') + 1);
    }

    public java.net.URI getLocation() throws java.net.URISyntaxException {
        return new java.net.URI(value);
    }
}
