/*
 * Mutable model of a signing task: a profile, an inclusion flag, and separate lists of plain
 * requests, attachments, signatures, keyed, tree, parallel and counter tasks, and policy and PDF
 * requests. Each list keeps its items in the order they were added. Each getter hands back a new
 * array of exactly the list's size, so editing that array leaves the task unchanged. An empty list
 * gives an empty array, never null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import pl.com.galmelix.xml.model.counter.CounterSignature;
import pl.com.galmelix.xml.model.keyed.KeyedTask;
import pl.com.galmelix.xml.model.pades.PadesSignRequest;
import pl.com.galmelix.xml.model.parallel.ParallelSignature;
import pl.com.galmelix.xml.model.policy.PolicySignRequest;
import pl.com.galmelix.xml.model.tree.TreeTask;

/**
 * A signing task: the profile (signature format), whether the data goes inside, and its requests.
 */
public class SignTask {

    /**
     * Profile and flag both start null, so a reader checks them before calling getValue.
     */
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

    /**
     * The list only grows through addRequest, and duplicates are kept: the same request added
     * twice appears twice in getRequests.
     */
    private final ArrayList<SignRequest> requests = new ArrayList<SignRequest>();

    public void addRequest(SignRequest item) {
        requests.add(item);
    }

    /**
     * Copies into a presized array. For example, three added requests give a new array of length
     * 3, and the task's own list is never exposed.
     */
    public SignRequest[] getRequests() {
        return requests.toArray(new SignRequest[requests.size()]);
    }

    private final ArrayList<SignRequest> attachments = new ArrayList<SignRequest>();

    /** Attachments signed along with the documents; each carries its own result. */
    public SignRequest[] getAttachments() {
        return attachments.toArray(new SignRequest[attachments.size()]);
    }

    private final ArrayList<SignRequest> signatures = new ArrayList<SignRequest>();

    /** Signatures the task makes (co-signatures, signatures of given data); each carries its own result. */
    public void addSignature(SignRequest item) {
        signatures.add(item);
    }

    public SignRequest[] getSignatures() {
        return signatures.toArray(new SignRequest[signatures.size()]);
    }

    private TaskOption option;

    public void setOption(TaskOption option) {
        this.option = option;
    }

    /**
     * The keyed, tree, parallel and counter lists follow the same pattern: add appends at the end,
     * and get returns a fresh array copy.
     */
    private final ArrayList<KeyedTask> keyedTasks = new ArrayList<KeyedTask>();

    public void addKeyedTask(KeyedTask item) {
        keyedTasks.add(item);
    }

    public KeyedTask[] getKeyedTasks() {
        return keyedTasks.toArray(new KeyedTask[keyedTasks.size()]);
    }

    private final ArrayList<TreeTask> treeTasks = new ArrayList<TreeTask>();

    public void addTreeTask(TreeTask item) {
        treeTasks.add(item);
    }

    public TreeTask[] getTreeTasks() {
        return treeTasks.toArray(new TreeTask[treeTasks.size()]);
    }

    private final ArrayList<ParallelSignature> parallelSignatures = new ArrayList<ParallelSignature>();

    public void addParallelSignature(ParallelSignature item) {
        parallelSignatures.add(item);
    }

    public ParallelSignature[] getParallelSignatures() {
        return parallelSignatures.toArray(new ParallelSignature[parallelSignatures.size()]);
    }

    private final ArrayList<CounterSignature> counterSignatures = new ArrayList<CounterSignature>();

    public void addCounterSignature(CounterSignature item) {
        counterSignatures.add(item);
    }

    public CounterSignature[] getCounterSignatures() {
        return counterSignatures.toArray(new CounterSignature[counterSignatures.size()]);
    }

    private final ArrayList<PolicySignRequest> policySignRequests = new ArrayList<PolicySignRequest>();

    public PolicySignRequest[] getPolicySignRequests() {
        // toArray with a zero-length array gives the same result as the presized form used above:
        // a fresh array sized to the list.
        return policySignRequests.toArray(new PolicySignRequest[0]);
    }

    private final ArrayList<PadesSignRequest> padesSignRequests = new ArrayList<PadesSignRequest>();

    public PadesSignRequest[] getPadesSignRequests() {
        return padesSignRequests.toArray(new PadesSignRequest[0]);
    }
}
