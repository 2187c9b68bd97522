package pl.com.galmelix.xml.model.counter;

import pl.com.galmelix.xml.model.InputUri;

/**
 * The signature a counter-signature signs (its file, pointing at the signature).
 */
public class CounterInput {

    /**
     * Location of the file that holds the signature to counter-sign.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }
}
