/*
 * Gives the document of a parallel signature either as a location or as its bytes, plus the
 * earlier signature the new one is added alongside.
 */
package pl.com.galmelix.xml.model.parallel;

import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.PreviousSignature;

/**
 * The document of a parallel signature and the earlier signature it joins.
 */
public class InputWithPrevious {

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

    /**
     * Points at the existing signature; uri and content may both be set, and nothing here checks
     * that only one is.
     */
    private PreviousSignature previous;

    public PreviousSignature getPrevious() {
        return previous;
    }

    public void setPrevious(PreviousSignature previous) {
        this.previous = previous;
    }
}
