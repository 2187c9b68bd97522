/*
 * Gives a keyed task's document either as a location or as bytes, together with the keys source to
 * use with it; the plain source is the variant without keys.
 */
package pl.com.galmelix.xml.model.keyed;

import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.KeySource;

/**
 * The document of a keyed task and the keys that go with it.
 */
public class KeyedSource {

    /**
     * Location and data are separate fields, and nothing here makes sure exactly one of them is
     * set.
     */
    private InputUri location;

    public InputUri getLocation() {
        return location;
    }

    public void setLocation(InputUri location) {
        this.location = location;
    }

    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }

    private KeySource keys;

    public KeySource getKeys() {
        return keys;
    }

    public void setKeys(KeySource keys) {
        this.keys = keys;
    }
}
