package pl.com.galmelix.xml.model.keyed;

import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.BinaryData;

/**
 * Where a keyed task puts its result, and the operation that makes it.
 */
public class Target {

    /**
     * Set only through setOperation.
     */
    private Operation operation;

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * Location for the result.
     */
    private InputUri location;

    public InputUri getLocation() {
        return location;
    }

    public void setLocation(InputUri location) {
        this.location = location;
    }

    /**
     * Bytes form of the result.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
