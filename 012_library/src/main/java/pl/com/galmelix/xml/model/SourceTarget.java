package pl.com.galmelix.xml.model;

/**
 * Where a signature item's signature goes (or, for a sign target, what it signs): location or bytes.
 */
public class SourceTarget {

    /**
     * Location of the target; PolicyPrimaryTarget inherits both fields.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }

    /**
     * Bytes of the target; uri and data are not kept exclusive here.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
