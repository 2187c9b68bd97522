package pl.com.galmelix.xml.model;

/**
 * Where a sign request puts the signature: a location, or bytes filled in by the run.
 */
public class OutputDocument {

    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }

    /**
     * Stays null until setData is called; this class never fills it.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
