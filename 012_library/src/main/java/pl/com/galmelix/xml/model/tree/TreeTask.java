/*
 * Holds one task on a signed document's signature tree: the source document to read, the target
 * location with its operation, the key source, and the status the run records. Every field starts
 * null and is set only through its setter. Nothing here checks that the fields are set or fit
 * together.
 */
package pl.com.galmelix.xml.model.tree;

import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.KeySource;

/**
 * A task on a signature inside a signed document (its signature tree); carries its result after the run.
 */
public class TreeTask {

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    private TreeSource source;

    public TreeSource getSource() {
        return source;
    }

    public void setSource(TreeSource source) {
        this.source = source;
    }

    private TreeTarget target;

    public TreeTarget getTarget() {
        return target;
    }

    public void setTarget(TreeTarget target) {
        this.target = target;
    }

    private KeySource keys;

    public KeySource getKeys() {
        return keys;
    }

    public void setKeys(KeySource keys) {
        this.keys = keys;
    }

    /**
     * Null until a status is set, so a reader cannot tell an unrun task from one whose setter got
     * null.
     */
    private ItemResult status;

    public ItemResult getStatus() {
        return status;
    }

    public void setStatus(ItemResult status) {
        this.status = status;
    }
}
