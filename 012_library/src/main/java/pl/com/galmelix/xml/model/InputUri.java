package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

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
        // With no '/', the whole value is the name, and a value ending in '/' gives an empty name.
        // A null value throws.
        return value.substring(value.lastIndexOf('/') + 1);
    }

    public URI getLocation() throws URISyntaxException {
        return new URI(value);
    }
}
