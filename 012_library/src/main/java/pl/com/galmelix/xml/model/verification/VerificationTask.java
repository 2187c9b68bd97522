package pl.com.galmelix.xml.model.verification;

import java.util.ArrayList;

/**
 * A verification task of the task list: documents to verify and signature containers to verify.
 */
public class VerificationTask {

    /**
     * No adder here; the getter returns a new array, so callers cannot change the list.
     */
    private final ArrayList<VerificationRequest> verificationRequests = new ArrayList<VerificationRequest>();

    public VerificationRequest[] getVerificationRequests() {
        return verificationRequests.toArray(new VerificationRequest[0]);
    }

    /**
     * Containers go in their own list, apart from plain documents.
     */
    private final ArrayList<ContainerVerificationRequest> containerVerificationRequests = new ArrayList<ContainerVerificationRequest>();

    public ContainerVerificationRequest[] getContainerVerificationRequests() {
        return containerVerificationRequests.toArray(new ContainerVerificationRequest[0]);
    }
}
