/*
 * One source/target pair of a decryption task, with its current status, a status description and
 * an optional encrypting result, each set by callers as the task runs. compareTo orders pairs by
 * the text "source|target", so two objects rank equal only when both identifiers print the same.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;

import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class DecryptionTaskObject implements Serializable, Comparable {

    private ResourceIdentifier source = null;
    private ResourceIdentifier target = null;
    private DecryptionTOStatus status = DecryptionTOStatus.NONE;
    private String statusDescription = null;
    private EncryptingResultWrapper encryptingResult = null;

    /**
     * Only this class can create an object without identifiers.
     */
    private DecryptionTaskObject() {
        super();
    }

    public DecryptionTaskObject(ResourceIdentifier source, ResourceIdentifier target) {
        this.source = source;
        this.target = target;
    }

    public ResourceIdentifier getSource() {
        return source;
    }

    public ResourceIdentifier getTarget() {
        return target;
    }

    public DecryptionTOStatus getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Status and description are replaced in one call, so the description shown belongs to the
     * status it was set with.
     */
    public void setStatus(DecryptionTOStatus status, String statusDescription) {
        this.status = status;
        this.statusDescription = statusDescription;
    }

    public EncryptingResultWrapper getEncryptingResult() {
        return encryptingResult;
    }

    public void setEncryptingResult(EncryptingResultWrapper encryptingResult) {
        this.encryptingResult = encryptingResult;
    }

    /**
     * Throws ClassCastException for any other type. For example, "a.enc|a" sorts before "b.enc|b"
     * by String.compareTo.
     */
    public int compareTo(Object o) {
        DecryptionTaskObject object = (DecryptionTaskObject) o;
        String s1 = new StringBuilder().append(source.toString()).append("|").append(target.toString()).toString();
        String s2 = new StringBuilder().append(object.source.toString()).append("|").append(object.target.toString()).toString();
        return s1.compareTo(s2);
    }
}
