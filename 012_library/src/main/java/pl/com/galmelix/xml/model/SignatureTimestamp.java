package pl.com.galmelix.xml.model;

/**
 * A time stamp asked for a signature; the run fills in the token bytes.
 */
public class SignatureTimestamp {

    /**
     * The token bytes; null until the run or a caller sets them.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }

    /**
     * Location form, kept next to the bytes.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }
}
