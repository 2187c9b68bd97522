/*
 * Holds one source and target pair for decompression, plus a selection flag and the latest status
 * and description, which start as NONE and null. Instances sort by the string built from source,
 * "|" and target.
 */
package pl.com.galmelix.szafir.tasks.extra;

import java.io.Serializable;

import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class DecompressionTaskObject implements Serializable, Comparable {

    private ResourceIdentifier source = null;
    private ResourceIdentifier target = null;
    private boolean selected = false;
    private DecompressionTOStatus status = DecompressionTOStatus.NONE;
    private String statusDescription = null;

    private DecompressionTaskObject() {
    }

    public DecompressionTaskObject(ResourceIdentifier source, ResourceIdentifier target) {
        this.source = source;
        this.target = target;
    }

    /**
     * DecompressionTask.beforeRun uses this with selected set to true for files found inside a
     * directory.
     */
    public DecompressionTaskObject(ResourceIdentifier source, ResourceIdentifier target, boolean selected) {
        this.source = source;
        this.target = target;
        this.selected = selected;
    }

    public ResourceIdentifier getSource() {
        return source;
    }

    public ResourceIdentifier getTarget() {
        return target;
    }

    public DecompressionTOStatus getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Status and description are set together so they stay in step.
     */
    public void setStatus(DecompressionTOStatus status, String statusDescription) {
        this.status = status;
        this.statusDescription = statusDescription;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Throws ClassCastException for any other type, and NullPointerException if either object's
     * source or target is null. For example, source "a" and target "b" compare as "a|b".
     */
    public int compareTo(Object o) {
        DecompressionTaskObject object = (DecompressionTaskObject) o;

        String s1 = source.toString() + "|" + target.toString();
        String s2 = object.source.toString() + "|" + object.target.toString();

        return s1.compareTo(s2);
    }
    
}
