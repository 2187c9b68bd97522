package pl.com.galmelix.xml.model.verification;

import pl.com.galmelix.xml.model.SourceTarget;

/**
 * A signature container to verify: its location or bytes.
 */
public class ContainerVerificationRequest {

    /**
     * The container to verify, by location or bytes.
     */
    private SourceTarget target;

    public SourceTarget getTarget() {
        return target;
    }

    public void setTarget(SourceTarget target) {
        this.target = target;
    }
}
