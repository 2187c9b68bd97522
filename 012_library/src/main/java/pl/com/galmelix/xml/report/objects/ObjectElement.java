package pl.com.galmelix.xml.report.objects;

import pl.com.galmelix.xml.model.SignRequest;

/**
 * An object of a task list: its references and its manifest references, each marked with a
 * result after the run.
 */
public class ObjectElement {

    /**
     * Both arrays start empty rather than null, so readers can loop without checks; the setters
     * store the array they are given.
     */
    private SignRequest[] references = new SignRequest[0];
    private SignRequest[] manifestReferences = new SignRequest[0];

    public SignRequest[] getReferences() {
        return references;
    }

    public void setReferences(SignRequest[] references) {
        this.references = references;
    }

    public SignRequest[] getManifestReferences() {
        return manifestReferences;
    }

    public void setManifestReferences(SignRequest[] manifestReferences) {
        this.manifestReferences = manifestReferences;
    }
}
