package pl.com.galmelix.xml.model.keyed;

import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.BinaryData;

/**
 * The document of a keyed task when no keys are given.
 */
public class PlainSource {

    /**
     * Location of the document.
     */
    private InputUri location;

    public InputUri getLocation() {
        return location;
    }

    public void setLocation(InputUri location) {
        this.location = location;
    }

    /**
     * Bytes of the document; the same two forms as KeyedSource, with no keys.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
