package pl.com.galmelix.xml.model;

/**
 * The document a signature item signs: location or bytes.
 */
public class SourceDocument {

    /**
     * Location form of the document.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }

    /**
     * Bytes form; nothing here stops both forms being set.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
