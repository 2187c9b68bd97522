package pl.com.galmelix.xml.model.tree;

import pl.com.galmelix.xml.model.InputUri;

/**
 * The signed document (with the signature to work on) of a tree task.
 */
public class TreeSource {

    /**
     * Location only; a tree source has no bytes form.
     */
    private InputUri location;

    public InputUri getLocation() {
        return location;
    }

    public void setLocation(InputUri location) {
        this.location = location;
    }
}
