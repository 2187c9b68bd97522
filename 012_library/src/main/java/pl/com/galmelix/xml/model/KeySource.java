package pl.com.galmelix.xml.model;

/**
 * The keys file (or its bytes) an XML signing operation uses.
 */
public class KeySource {

    /**
     * The location and the bytes are kept apart, and either may be null.
     */
    private InputUri location;

    public InputUri getLocation() {
        return location;
    }

    public void setLocation(InputUri location) {
        this.location = location;
    }

    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
