package pl.com.galmelix.crypto.library.tree;

import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureItem;
import pl.com.galmelix.xml.model.SignatureTimestamp;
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
 * A node of the task-list tree (helper.Utils builds it, SigningProcessor walks it): its user object
 * is the label shown, and it carries the one task of the list it stands for (a document to sign,
 * a signed document, a signature in it to verify, an item of a signature group), the data read for
 * it, the signature loaded for it, and whether the run has processed it.
 */
public class TaskNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private static String controlFlag = null;

	private String description = null;
	private boolean processed = false;

	private SignTask signTask = null;
	private SignRequest signRequest = null;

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

	private DataContainer data = null;
	private DataContainer detachedData = null;
	private SignatureWrapper signatureWrapper = null;

	public TaskNode(Object userObject) {
		super(userObject);
	}

	public static void setControlFlag(String flag) {
		controlFlag = flag;
	}

	public static String getControlFlag() {
		return controlFlag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/** A document of a sign task. */
	public void setSignRequest(SignTask task, SignRequest request) {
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

	public boolean isDataSigning() {
		return signRequest != null;
	}

	public boolean isEnvelopedSigning() {
		return item != null;
	}

	public boolean isVerification() {
		return element != null;
	}

	public boolean requiresSigningKey() {
		return isDataSigning() || isEnvelopedSigning();
	}

	public boolean requiresTimeStampingKey() {
		return isVerification() && element.getTimestamp() != null;
	}

	public SignRequest getDataTask() {
		return signRequest;
	}

	/** The sign task a document belongs to: its profile and flag give the signature's format. */
	public SignTask getSignatureFormat() {
		return signTask;
	}

	public SignatureItem getEnvelopedTask() {
		return item;
	}

	public SignatureGroup getSignatureGroup() {
		return group;
	}

	/** The time stamp asked for the node's signature. */
	public SignatureTimestamp getTimeStampElement() {
		return element == null ? null : element.getTimestamp();
	}

	public SignatureElement getVerificationElement() {
		return element;
	}

	/** The signed document a signature is read from. */
	public SignatureEntry getSignatureSource() {
		return entry;
	}

	/** The container whose settings the verification follows. */
	public SignatureContainer getVerificationPolicy() {
		return container;
	}

	/** The location of the node's document, or null when it is given inline. */
	public URI getUri() {
		InputUri uri = null;
		if (signRequest != null && signRequest.getInput() != null) {
			uri = signRequest.getInput().getInputUri();
		} else if (entry != null && entry.getInput() != null) {
			uri = entry.getInput().getUri();
		}
		try {
			return uri == null ? null : uri.getLocation();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public DataContainer getData() {
		return data;
	}

	public void setData(DataContainer data) {
		this.data = data;
	}

	public DataContainer getDetachedData() {
		return detachedData;
	}

	public void setDetachedData(DataContainer detachedData) {
		this.detachedData = detachedData;
	}

	public SignatureWrapper getSignatureWrapper() {
		return signatureWrapper;
	}

	public void setSignatureWrapper(SignatureWrapper signatureWrapper) {
		this.signatureWrapper = signatureWrapper;
	}
}
