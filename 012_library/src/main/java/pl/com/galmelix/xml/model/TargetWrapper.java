package pl.com.galmelix.xml.model;

/**
 * Where a sign target item's signature goes: location or bytes.
 */
public class TargetWrapper {

    /**
     * Location for the signature output.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }

    /**
     * Bytes form of the output; both forms may be set at once.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
