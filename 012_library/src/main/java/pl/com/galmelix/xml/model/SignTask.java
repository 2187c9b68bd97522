package pl.com.galmelix.xml.model;

/**
 * A signing task: the profile (signature format), whether the data goes inside, and its requests.
 */
public class SignTask {

    private TextValue profile;

    public TextValue getProfile() {
        return profile;
    }

    public void setProfile(TextValue profile) {
        this.profile = profile;
    }

    private BooleanValue flag;

    public BooleanValue getFlag() {
        return flag;
    }

    public void setFlag(BooleanValue flag) {
        this.flag = flag;
    }

    private final java.util.ArrayList<SignRequest> requests = new java.util.ArrayList<SignRequest>();

    public void addRequest(SignRequest item) {
        requests.add(item);
    }

    public SignRequest[] getRequests() {
        return requests.toArray(new SignRequest[requests.size()]);
    }

    private final java.util.ArrayList<SignRequest> attachments = new java.util.ArrayList<SignRequest>();

    /** Attachments signed along with the documents; each carries its own result. */
    public SignRequest[] getAttachments() {
        return attachments.toArray(new SignRequest[attachments.size()]);
    }

    private final java.util.ArrayList<SignRequest> signatures = new java.util.ArrayList<SignRequest>();

    /** Signatures the task makes (co-signatures, signatures of given data); each carries its own result. */
    public void addSignature(SignRequest item) {
        signatures.add(item);
    }

    public SignRequest[] getSignatures() {
        return signatures.toArray(new SignRequest[signatures.size()]);
    }

    private TaskOption option;

    public TaskOption getOption() {
        return option;
    }

    public void setOption(TaskOption option) {
        this.option = option;
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.model.keyed.KeyedTask> keyedTasks = new java.util.ArrayList<pl.com.galmelix.xml.model.keyed.KeyedTask>();

    public void addKeyedTask(pl.com.galmelix.xml.model.keyed.KeyedTask item) {
        keyedTasks.add(item);
    }

    public pl.com.galmelix.xml.model.keyed.KeyedTask[] getKeyedTasks() {
        return keyedTasks.toArray(new pl.com.galmelix.xml.model.keyed.KeyedTask[keyedTasks.size()]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.model.tree.TreeTask> treeTasks = new java.util.ArrayList<pl.com.galmelix.xml.model.tree.TreeTask>();

    public void addTreeTask(pl.com.galmelix.xml.model.tree.TreeTask item) {
        treeTasks.add(item);
    }

    public pl.com.galmelix.xml.model.tree.TreeTask[] getTreeTasks() {
        return treeTasks.toArray(new pl.com.galmelix.xml.model.tree.TreeTask[treeTasks.size()]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.model.parallel.ParallelSignature> parallelSignatures = new java.util.ArrayList<pl.com.galmelix.xml.model.parallel.ParallelSignature>();

    public void addParallelSignature(pl.com.galmelix.xml.model.parallel.ParallelSignature item) {
        parallelSignatures.add(item);
    }

    public pl.com.galmelix.xml.model.parallel.ParallelSignature[] getParallelSignatures() {
        return parallelSignatures.toArray(new pl.com.galmelix.xml.model.parallel.ParallelSignature[parallelSignatures.size()]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.model.counter.CounterSignature> counterSignatures = new java.util.ArrayList<pl.com.galmelix.xml.model.counter.CounterSignature>();

    public void addCounterSignature(pl.com.galmelix.xml.model.counter.CounterSignature item) {
        counterSignatures.add(item);
    }

    public pl.com.galmelix.xml.model.counter.CounterSignature[] getCounterSignatures() {
        return counterSignatures.toArray(new pl.com.galmelix.xml.model.counter.CounterSignature[counterSignatures.size()]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.model.policy.PolicySignRequest> policySignRequests = new java.util.ArrayList<pl.com.galmelix.xml.model.policy.PolicySignRequest>();

    public void addPolicySignRequest(pl.com.galmelix.xml.model.policy.PolicySignRequest item) {
        policySignRequests.add(item);
    }

    public pl.com.galmelix.xml.model.policy.PolicySignRequest[] getPolicySignRequests() {
        return policySignRequests.toArray(new pl.com.galmelix.xml.model.policy.PolicySignRequest[0]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.model.pades.PadesSignRequest> padesSignRequests = new java.util.ArrayList<pl.com.galmelix.xml.model.pades.PadesSignRequest>();

    public void addPadesSignRequest(pl.com.galmelix.xml.model.pades.PadesSignRequest item) {
        padesSignRequests.add(item);
    }

    public pl.com.galmelix.xml.model.pades.PadesSignRequest[] getPadesSignRequests() {
        return padesSignRequests.toArray(new pl.com.galmelix.xml.model.pades.PadesSignRequest[0]);
    }

    /** Whether the signature is written Base64-encoded (the task list's option; read by SigningProcessor). */
    private BooleanValue base64Encoding;

    public BooleanValue getBase64Encoding() {
        return base64Encoding;
    }
}
