package pl.com.galmelix.xml.model.parallel;

import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.BinaryData;

/**
 * The document of a parallel signature when there is no earlier signature.
 */
public class SingleInput {

    /**
     * Location of the document.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }

    /**
     * Bytes of the document; no earlier signature goes with either form.
     */
    private BinaryData content;

    public BinaryData getContent() {
        return content;
    }

    public void setContent(BinaryData content) {
        this.content = content;
    }
}
