package pl.com.galmelix.xml.model;

/**
 * The data a sign request signs: a location or the bytes themselves.
 */
public class InputDocument {

    /**
     * The location and the bytes are separate fields; setting one leaves the other as it was.
     */
    private InputUri inputUri;

    public InputUri getInputUri() {
        return inputUri;
    }

    public void setInputUri(InputUri inputUri) {
        this.inputUri = inputUri;
    }

    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
