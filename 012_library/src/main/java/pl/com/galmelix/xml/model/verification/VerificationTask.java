package pl.com.galmelix.xml.model.verification;

/**
 * A verification task of the task list: documents to verify and signature containers to verify.
 */
public class VerificationTask {

    private final java.util.ArrayList<VerificationRequest> verificationRequests = new java.util.ArrayList<VerificationRequest>();

    public void addVerificationRequest(VerificationRequest item) {
        verificationRequests.add(item);
    }

    public VerificationRequest[] getVerificationRequests() {
        return verificationRequests.toArray(new VerificationRequest[0]);
    }

    private final java.util.ArrayList<ContainerVerificationRequest> containerVerificationRequests = new java.util.ArrayList<ContainerVerificationRequest>();

    public void addContainerVerificationRequest(ContainerVerificationRequest item) {
        containerVerificationRequests.add(item);
    }

    public ContainerVerificationRequest[] getContainerVerificationRequests() {
        return containerVerificationRequests.toArray(new ContainerVerificationRequest[0]);
    }
}
