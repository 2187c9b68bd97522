package pl.com.galmelix.xml.model.tree;

import pl.com.galmelix.xml.model.InputUri;

/**
 * Where a tree task puts its result, and the operation that makes it.
 */
public class TreeTarget {

    /**
     * Location only, with no bytes form.
     */
    private InputUri location;

    public InputUri getLocation() {
        return location;
    }

    public void setLocation(InputUri location) {
        this.location = location;
    }

    /**
     * Set only through setOperation.
     */
    private TreeOperation operation;

    public void setOperation(TreeOperation operation) {
        this.operation = operation;
    }
}
