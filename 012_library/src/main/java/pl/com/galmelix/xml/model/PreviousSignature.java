package pl.com.galmelix.xml.model;

/**
 * An earlier signature a new one is added next to (parallel) or over (counter): its file or bytes.
 */
public class PreviousSignature {

    /**
     * The file and the bytes are separate fields; setting one does not clear the other.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }

    private BinaryData content;

    public BinaryData getContent() {
        return content;
    }

    public void setContent(BinaryData content) {
        this.content = content;
    }
}
