package pl.com.galmelix.crypto.library.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureItem;
import pl.com.galmelix.xml.model.SignTarget;
import pl.com.galmelix.xml.model.SignTargetItem;
import pl.com.galmelix.xml.model.SourceDocument;
import pl.com.galmelix.xml.model.TimestampRequest;
import pl.com.galmelix.xml.model.pades.PadesSignRequest;
import pl.com.galmelix.xml.model.policy.PolicySignRequest;
import pl.com.galmelix.xml.model.verification.ContainerVerificationRequest;
import pl.com.galmelix.xml.model.verification.VerificationRequest;
import pl.com.galmelix.xml.model.verification.VerificationTask;

/**
 * A node of the task-list tree (helper.Utils builds it): its user object is the label shown, and it
 * carries the one task of the list it stands for (a document to sign, a signed document, a signature
 * in it to verify, an item of a signature group).
 */
public class TaskNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is shared by every node rather than held per node.
	 */
	private static String controlFlag = null;

	private String description = null;

	/**
	 * Each setter fills only its own fields and clears none. Fields of other kinds stay null
	 * unless another setter is called on the same node.
	 */
	private SignTask signTask = null;
	private SignRequest signRequest = null;

	/**
	 * An entry node and a signature node both set container and entry. Only a signature node also
	 * has element set.
	 */
	private SignatureContainer container = null;
	private SignatureEntry entry = null;
	private SignatureElement element = null;

	private SignatureGroup group = null;
	private SignatureItem item = null;

	private PolicySignRequest policySignRequest = null;
	private PadesSignRequest padesSignRequest = null;
	private VerificationTask verificationTask = null;
	private VerificationRequest verificationRequest = null;
	private ContainerVerificationRequest containerVerificationRequest = null;
	private TimestampRequest timestampRequest = null;
	private SourceDocument timestampData = null;
	private SignTarget signTarget = null;
	private SignTargetItem signTargetItem = null;

	/**
	 * The user object is the label the tree displays.
	 */
	public TaskNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Affects every TaskNode at once, and the write is not synchronized.
	 */
	public static void setControlFlag(String flag) {
		controlFlag = flag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** A document of a sign task. */
	public void setSignRequest(SignTask task, SignRequest request) {
		// signTask is also set by setPolicySignRequest and setPadesSignRequest. The request field
		// that is non-null tells these kinds apart.
		this.signTask = task;
		this.signRequest = request;
	}

	/** A signed document of a signature container. */
	public void setSignatureEntry(SignatureContainer container, SignatureEntry entry) {
		this.container = container;
		this.entry = entry;
	}

	/** One signature of a signed document, to verify. */
	public void setSignatureElement(SignatureContainer container, SignatureEntry entry, SignatureElement element) {
		this.container = container;
		this.entry = entry;
		this.element = element;
	}

	/** An item of a signature group: a source document enveloped into its target. */
	public void setSignatureItem(SignatureGroup group, SignatureItem item) {
		this.group = group;
		this.item = item;
	}

	/** A document of a sign task signed under a signature policy (shown; no run of this library processes it). */
	public void setPolicySignRequest(SignTask task, PolicySignRequest request) {
		this.signTask = task;
		this.policySignRequest = request;
	}

	/** A PDF document of a sign task (shown; no run of this library processes it). */
	public void setPadesSignRequest(SignTask task, PadesSignRequest request) {
		this.signTask = task;
		this.padesSignRequest = request;
	}

	/** A document of a verification task (shown; no run of this library processes it). */
	public void setVerificationRequest(VerificationTask task, VerificationRequest request) {
		// verificationTask is set by both verification setters. The request field that is filled
		// tells them apart.
		this.verificationTask = task;
		this.verificationRequest = request;
	}

	/** A signature container of a verification task (shown; no run of this library processes it). */
	public void setContainerVerificationRequest(VerificationTask task, ContainerVerificationRequest request) {
		this.verificationTask = task;
		this.containerVerificationRequest = request;
	}

	/** A time-stamp request and the data it time-stamps (shown; no run of this library processes it). */
	public void setTimestampRequest(TimestampRequest request, SourceDocument data) {
		this.timestampRequest = request;
		this.timestampData = data;
	}

	/** An item of a sign target (shown; no run of this library processes it). */
	public void setVerificationItem(SignTarget target, SignTargetItem item) {
		this.signTarget = target;
		this.signTargetItem = item;
	}
}
