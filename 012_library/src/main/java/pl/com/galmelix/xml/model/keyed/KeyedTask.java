package pl.com.galmelix.xml.model.keyed;

import pl.com.galmelix.xml.model.ItemResult;

/**
 * An XML signing task on a document with an optional keys file; carries its result after the run.
 */
public class KeyedTask {

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Plain or keyed source, per SourceChoice.
     */
    private SourceChoice source;

    public SourceChoice getSource() {
        return source;
    }

    public void setSource(SourceChoice source) {
        this.source = source;
    }

    private Target target;

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    /**
     * Holds the run's ItemResult; null until set.
     */
    private ItemResult status;

    public ItemResult getStatus() {
        return status;
    }

    public void setStatus(ItemResult status) {
        this.status = status;
    }
}
