package pl.com.galmelix.xml.model.policy;

/**
 * A document of a sign task signed under a signature policy.
 */
public class PolicySignRequest {

    /**
     * What this request signs; PolicySignTarget holds the two forms.
     */
    private PolicySignTarget target;

    public PolicySignTarget getTarget() {
        return target;
    }

    public void setTarget(PolicySignTarget target) {
        this.target = target;
    }
}
