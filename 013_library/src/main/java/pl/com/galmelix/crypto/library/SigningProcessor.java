/*
 * Drives a Swing window through a tree of data signing, co-signing, enveloped signing,
 * verification and time stamping tasks, loading each task's input, running it through the signing
 * or verifying adapter and recording a result on the task element. The tree is the root, then one
 * level of index nodes, then task nodes; a verification node's children are its per-signature
 * tasks. startProcessing creates the adapters and starts a NodeSelectionThread;
 * processSelectedNode uses findNextTask and processNode to pick and load a node, and finishNode or
 * processAllNodes then calls signNode and updates the tree and summary. finishProcessing starts
 * the next thread or, once isAllDone has set the done flag, shows the summary and closes the
 * window. State such as selectedNode, the key fields and the cancel and suspend flags lives on
 * this instance, which is handed to every thread and runnable created here.
 */
package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ElsStructure;
import pl.com.galmelix.codec.CodecException;
import pl.com.galmelix.core.CoreException;
import pl.com.galmelix.crypto.common.utils.DocumentExtractor;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.gui.SignatureDialog2;
import pl.com.galmelix.crypto.library.gui.BaseKeyDialog;
import pl.com.galmelix.crypto.library.gui.SignatureFrame;
import pl.com.galmelix.digitalsignature.dialogs.TextDialog;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.listeners.MainFrameListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.signing.CodedException;
import pl.com.galmelix.crypto.library.tree.TaskNode;
import pl.com.galmelix.crypto.library.helper.Utils;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs.KeyPanel;
import pl.com.galmelix.digitalsignature.gui.dialogs.ConfirmDialog;
import pl.com.galmelix.digitalsignature.gui.dialogs.KeySelectionDialog;
import pl.com.galmelix.digitalsignature.view.SignaturePanel;
import pl.com.galmelix.digitalsignature.util.CertificateDescriptions;
import pl.com.galmelix.filehash.ResultPanel;
import pl.com.galmelix.files.FileUtils;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.ui.tree.TaskTreeRenderer;
import pl.com.galmelix.xml.XmlContentExtractor;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ParseContext;
import pl.com.galmelix.xml.els.ElsDocument;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.model.OutputDocument;
import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.ResultStatus;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureResult;
import pl.com.galmelix.xml.task.cosign.CoSigningTask;
import pl.com.galmelix.xml.task.envelope.EnvelopedTask;
import pl.com.galmelix.xml.task.timestamp.TimeStampTask;
import pl.external.library.core.base.errors.LibraryException;

/**
 * TaskProcessor implementation for signing tasks.
 *
 */
public class SigningProcessor extends TaskProcessor implements MainFrameListener {
	// set once no task is pending any more
	private boolean verificationFailed = false;
	// status texts for qualified and unqualified keys
	private static final String qualifiedMessage;
	private static final String unqualifiedMessage;
	// progress view
	private ResultPanel progressView = null;
	/**
	 * Output panel for enveloped signing nodes, used instead of progressView; initOutputPanels
	 * builds one or the other per node, so only the panel matching the current node is current.
	 */
	private SignaturePanel resultPanel = null;
	// main frame
	BaseKeyDialog mainFrame = null;
	// suspension flag
	private boolean suspended = false;
	// signing task adapter
	SigningAdapter signingAdapter;
	// verifying task adapter
	VerifyingAdapter verifyingAdapter;
	// tasks root node
	TaskNode rootNode;
	/**
	 * Signing thread.
	 */
	private SigningThread signingThread = null;
	/**
	 * Thread processing all pending tasks.
	 */
	BatchThread checkThread = null;
	/**
	 * Task cancellation flag.
	 */
	private boolean cancelRequested = false;
	/**
	 * Last progress value shown.
	 */
	private int savedProgress;
	// node being processed
	private TaskNode selectedNode = null;
	/**
	 * Message keys and text fragments looked up by index throughout the class. Each entry goes
	 * through toXorChars and then decodeText once, when the class loads. Positions are fixed, so
	 * inserting or removing an entry shifts every later index used below.
	 */
	private static final String[] texts = {decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")), decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars("")),
			decodeText(toXorChars(""))};

	static {
		// Looked up once at class load and reused for every status-bar message about whether the
		// chosen signing or time stamping key is qualified.
		qualifiedMessage = MessageManagerLib.getMessage(decodeText(toXorChars("")));
		unqualifiedMessage = MessageManagerLib.getMessage(decodeText(toXorChars("")));
	}

	/** <p>Constructor.</p>
	 *
	 * @param aSettingsFileName	a {@link java.lang.String} object.
	 * @throws java.lang.Exception if any.
	 */
	public SigningProcessor(String aSettingsFileName) throws Exception {
		// Settings handling is left to TaskProcessor; no window exists until createMainWindow is
		// called, and startProcessing must not run before it.
		super(aSettingsFileName);
	}

	/** <p>Constructor.</p>
	 *
	 * @param aSettings	a {@link pl.com.galmelix.crypto.settings.Settings} object.
	 * @throws java.lang.Exception if any.
	 */
	public SigningProcessor(Settings aSettings) throws Exception {
		super(aSettings);
	}

	/** {@inheritDoc} */
	@Override
	public BaseKeyDialog createMainWindow(TaskList aTask) throws Exception {
		// Only a non-empty manifest attribute replaces the suffix that is appended to the window
		// title further down.
		String titleSuffix = Utils.getJarManifestAttribute(SigningProcessor.class);
		if(titleSuffix != null && titleSuffix.length() > 0) {
			RunOptions.titleSuffix = "" + Utils.getJarManifestAttribute(SigningProcessor.class);
		}
		// Kept so chooseSigningKey can pass the task list to KeySelectionHandler later.
		task = aTask;
		// Three window modes: compact builds a SignatureDialog2, shared reuses the mainFrame
		// already assigned before this call, and otherwise a SignatureFrame is built. When
		// initFrame fails the new window is disposed and null is returned, so callers must treat
		// null as no window.
		if(RunOptions.isCompactMode()) {
			mainFrame = new SignatureDialog2(null);
			if(!initFrame(mainFrame, null)) {
				mainFrame.dispose();
				return null;
			}
			mainFrame.setFrameOptions(frameOptions);
		} else if(RunOptions.isFrameShared()) {
			mainFrame.setFrameOptions(frameOptions);
		} else {
			mainFrame = new SignatureFrame();
			if(!initFrame(mainFrame, null)) {
				mainFrame.dispose();
				return null;
			}
			mainFrame.setFrameOptions(frameOptions);
		}
		// Keys chosen before the window existed are pushed into it so its key display starts in
		// step with the processor's fields.
		if(signingKey != null) {
			mainFrame.setSigningKey(signingKey);
		}
		if(timeStampingKey != null) {
			mainFrame.setTimeStampingKey(timeStampingKey);
		}
		// The tree model is built with the renderer's non-selection background color, so node
		// labels blend with unselected rows.
		TaskTreeRenderer filterModel = new TaskTreeRenderer(false, false);
		DefaultTreeModel treeModel =
			Utils.buildTreeModel(
				aTask,
				filterModel.getBackgroundNonSelectionColor());
		mainFrame.setTaskTree(filterModel, treeModel);
		// The processor registers as frame listener, so button actions come back to methods such
		// as chooseSigningKey, confirmCancel and startSigningThread.
		mainFrame.setFrameListener(this);
		mainFrame.setTitle(MessageManagerLib.getMessage(texts[34]) + RunOptions.titleSuffix);

		mainFrame.setState(0);
		// set status bar text
		mainFrame.setStatusText("", 0);

		return mainFrame;
	}

	/** {@inheritDoc} */
	@Override
	public void startProcessing(Object aRootNode) {
		// Requires createMainWindow to have run, because both adapters register mainFrame as their
		// action listener. Each adapter gets the password container for its own AdapterHandler,
		// and node selection then runs off the calling thread.
		rootNode = (TaskNode)aRootNode;
		signingAdapter = new SigningAdapter(PasswordContainer.getInstance(new AdapterHandler()));
		signingAdapter.addActionListener(mainFrame);

		verifyingAdapter = new VerifyingAdapter(PasswordContainer.getInstance(new AdapterHandler()));
		verifyingAdapter.addActionListener(mainFrame);

		new NodeSelectionThread(this).start();
	}

	/**
	 * Find first pending task.
	 *
	 * @return the first node that is not processed yet, or null.
	 */
	private TaskNode findNextTask() {
		// Walks index nodes and their children in tree order, so tasks run in the order shown.
		// Signing kinds are returned while unprocessed; for a verification node the first
		// unprocessed signature child is returned and the node itself never is, so a verification
		// node with all children done is skipped. Paths are expanded on the frame as a side effect
		// of the scan.
		for(int i = 0; i < rootNode.getChildCount(); i++) {
			TaskNode indexNode = (TaskNode)rootNode.getChildAt(i);
			mainFrame.expandPath(indexNode.getPath());
			for(int j = 0; j < indexNode.getChildCount(); j++) {
				TaskNode btn = (TaskNode)indexNode.getChildAt(j);
				if(btn.isDataSigning()
					|| btn.isCoSigning()
					|| btn.isEnvelopedSigning()) {
					if(!btn.isProcessed()) {
						return btn;
					}
				} else if(btn.isVerification()) {
					// every signature of a verified file is a separate task
					for(int k = 0; k < btn.getChildCount(); k++) {
						TaskNode btn2 = (TaskNode)btn.getChildAt(k);
						if(!btn2.isProcessed()) {
							mainFrame.expandPath(btn2.getPath());
							return btn2;
						}
					}
				} else if(!btn.isProcessed()) {
					return btn;
				}
			}
		}
		return null;
	}

	/**
	 * Checks whether any task is still waiting to be processed.
	 *
	 * @return true while a task is pending, false (and the done flag set)
	 *         once all tasks are processed.
	 */
	private boolean isAllDone() {
		// Unlike findNextTask, every non-signing node is judged only by its children, so a node
		// without children never counts as pending. On the path where nothing is pending the done
		// flag verificationFailed is set before returning false; finishProcessing reads that flag
		// to show the summary and close.
		for(int i = 0; i < rootNode.getChildCount(); i++) {
			TaskNode indexNode = (TaskNode)rootNode.getChildAt(i);
			for(int j = 0; j < indexNode.getChildCount(); j++) {
				TaskNode btn = (TaskNode)indexNode.getChildAt(j);
				if(btn.isDataSigning()
					|| btn.isCoSigning()
					|| btn.isEnvelopedSigning()) {
					if(!btn.isProcessed()) {
						return true;
					}
				} else {
					for(int k = 0; k < btn.getChildCount(); k++) {
						TaskNode btn2 = (TaskNode)btn.getChildAt(k);
						if(!btn2.isProcessed()) {
							return true;
						}
					}
				}
			}
		}
		verificationFailed = true;
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean processNode(TaskNode aNode) {
		// Snapshot of the current progress so updateProgress can skip repeats of the same value.
		savedProgress = mainFrame.getProgress();
		if(progressView != null) {
			progressView.showMessage(MessageManagerLib.getMessage(texts[36]));
		}
		// Controls stay disabled while input loads; the failure branches in processSelectedNode
		// and the success path in processReference switch them back on.
		mainFrame.setSigningEnabled(false);
		mainFrame.setControlsEnabled(false);

		// Inline base64 input becomes the node data directly. A decode failure follows the common
		// failure pattern used all through this class: reportError on the element, an error child,
		// the processed flag set, and false so the caller knows no transfer started.
		if(aNode.isDataSigning()) {
			if(aNode.getDataTask().getInput().getInputUri() == null) {
				// the data is given inside the task as base64 text
				byte[] dataBase64 = null;
				try {
					dataBase64 =
						new PublicProvider().b64ToBin(
							aNode.getDataTask().getInput().getData().getBase64());
				} catch(Exception ex) {
					reportError(aNode.getDataTask(), ex.getMessage(), 2999);
					addEmptyChild(aNode);
					aNode.setProcessed(true);
					return false;
				}
				aNode.setData(new DataContainer(new DataSource(dataBase64)));
				progressView.startTransfer(aNode.getData(),
							   mainFrame.getProgress());
				return true;
			}
			URI gfDataUri;
			try {
				// A malformed input URI fails the node with code 2999, the code given to every
				// exception that carries none of its own.
				gfDataUri =
					CryptoUtils.toUri(
						aNode.getDataTask().getInput().getInputUri().getValue());
			} catch(Exception ex) {
				reportError(aNode.getDataTask(), ex.getMessage(), 2999);
				addEmptyChild(aNode);
				aNode.setProcessed(true);
				return false;
			}
			// Proxy settings are passed for remote sources; for a local source the file must
			// exist, so a missing file fails the node here with code 2020 instead of during
			// signing.
			DataContainer reader = new DataContainer(new DataSource(gfDataUri, settings.getProxyProperties()));
			// a local data file has to exist
			if(!reader.getHeader().isRemote()
				&& !CryptoUtils.fileExists(gfDataUri.getPath())) {
				reportError(aNode.getDataTask(),
					MessageFormat.format(MessageManagerLib.getMessage(texts[38]),
						gfDataUri.getPath()),
					2020);
				addEmptyChild(aNode);
				aNode.setProcessed(true);
				return false;
			}
			aNode.setData(reader);
			progressView.startTransfer(aNode.getData(),
						   mainFrame.getProgress());
			return true;
		}
		if(aNode.isVerification()) {
			// an external signature file is loaded with its data
			if(aNode.getSignatureSource().getInput().getUri() != null) {
				fetchDataForNode(aNode);
				return true;
			}
			try {
				byte[] sigdata = new PublicProvider().b64ToBin(
							aNode.getSignatureSource().getInput().getData().getBase64());
				SignatureWrapper[] wrappedSignatures;
				// The first element's kind flag chooses SignatureHelper.getSignature when true and
				// getXmlSignatures when false, the same choice loadSignature makes between
				// findCmsSignature and findXmlSignature.
				if(aNode.getSignatureSource().getElements()[0].getKind().getValue()) {
					wrappedSignatures = SignatureHelper.getSignature(sigdata);
				} else {
					wrappedSignatures = SignatureHelper.getXmlSignatures(sigdata);
				}
				// search for a wrapper with the verified signature id
				SignatureWrapper sigDtch = null;
				// The wrapper whose signature element matches the verification element URI in
				// ASCII form, ignoring case, is taken; the first match wins.
				for(int i = 0; i < wrappedSignatures.length; i++) {
					if(wrappedSignatures[i].getSignatureElement()
						.equalsIgnoreCase(
							aNode.getVerificationElement().getUri().toASCIIString())) {
						sigDtch = wrappedSignatures[i];
						break;
					}
				}
				// No wrapper carries the requested id, so the node fails with code 2021 and a
				// message naming that URI.
				if(sigDtch == null) {
					String errorMessage =
						MessageFormat.format(MessageManagerLib.getMessage(texts[37]),
							aNode.getVerificationElement().getUri());
					reportError(aNode.getVerificationElement(), errorMessage, 2021);
					addEmptyChild(aNode);
					aNode.setProcessed(true);
					return false;
				}
				aNode.setSignatureWrapper(sigDtch);
				// Signed data comes from the signature itself first, then from the element's data
				// reference as base64 content or as a URI; with neither, the node data is left as
				// it was.
				if(sigDtch.isDataInside()) {
					byte[] embeddedData = SignatureHelper.getSignatureBytes(sigDtch);
					// ELS content is ASN.1; it is decoded with the ElsStructure template and
					// rendered to XML, so the node data is XML bytes rather than the raw
					// structure.
					if(sigDtch.isELS()) {
						embeddedData =
							ElsDocument.fromAsn1(
								(ElsStructure)ASN1Util.decode(ElsStructure.getTemplate(), embeddedData))
								.toXml("", texts[2]);
					}
					aNode.setData(new DataContainer(new DataSource(embeddedData)));
				} else if(aNode.getVerificationElement().getDataReference() != null) {
					if(aNode.getVerificationElement().getDataReference().getBinaryData() != null) {
						byte[] byteDataDtch =
							new PublicProvider().b64ToBin(
								aNode.getVerificationElement().getDataReference().getBinaryData().getBase64());
						aNode.setData(new DataContainer(new DataSource(byteDataDtch)));
					} else {
						URI dataUriDtch = new URI(aNode.getVerificationElement().getDataReference().getInputUri().getValue());
						aNode.setData(new DataContainer(new DataSource(dataUriDtch, settings.getProxyProperties())));
					}
				}
			} catch(ProviderException ex) {
				reportError(aNode.getVerificationElement(), ex.getMessage(), ex.getCode());
				addEmptyChild(aNode);
				aNode.setProcessed(true);
				return false;
			} catch(Exception ex) {
				reportError(aNode.getVerificationElement(), ex.getMessage(), 2999);
				addEmptyChild(aNode);
				aNode.setProcessed(true);
				return false;
			}
			progressView.startTransfer(aNode.getData(),
						   mainFrame.getProgress());
			return true;
		}
		// The remaining kinds hand off to helpers that record their own failures and return
		// whether loading succeeded; a node of no known kind passes through as success.
		if(aNode.isCoSigning()) {
			return loadFromSignatureElement(aNode, aNode.getCoSigningTask());
		}
		if(aNode.isEnvelopedSigning()) {
			return processReference(aNode, aNode.getEnvelopedTask());
		}
		if(aNode.isTimeStamping()) {
			return fetchTimestampData(aNode, aNode.getTimeStampTask());
		}
		return true;
	}

	/**
	 * Processing selected node (data uploading).
	 *
	 * @return boolean	return value.
	 */
	public boolean processSelectedNode() {
		// One interactive step: picks the next task, prepares its output panel and checks keys,
		// then either loads its data for the user to confirm or, in auto-sign mode, starts the
		// signing thread at once. Each early failure branch re-enables the controls, clears the
		// message and deletes temp files itself, because no later step will do it for that node.
		mainFrame.resetView();

		TaskNode candidateNode =
			findNextTask();

		if(candidateNode != null) {
			// Must come before anything below touches progressView or resultPanel, since it
			// replaces the panel for the new node.
			initOutputPanels(candidateNode);
			this.selectedNode = candidateNode;
			// A missing signing key fails the task at once with code 2022 instead of prompting for
			// a key.
			if(candidateNode.requiresSigningKey()) {
				if(signingKey == null) {
					reportError(candidateNode.getElement(),
						MessageManagerLib.getMessage(texts[44]), 2022);
					addEmptyChild(candidateNode);
					candidateNode.setProcessed(true);
					mainFrame.setSigningEnabled(true);
					mainFrame.setControlsEnabled(true);
					progressView.showMessage("");
					CryptoUtils.deleteTempFiles();
					return false;
				}
				Utils.makeBold((JLabel)candidateNode.getUserObject());
				updateNodeStatus(candidateNode);
				mainFrame.setOperationText(
					pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(texts[43]));
			} else if(candidateNode.isVerification()) {
				// The parent file node is made bold too, so the user sees which file the signature
				// belongs to.
				Utils.makeBold((JLabel)((TaskNode)candidateNode.getParent()).getUserObject());
				Utils.makeBold((JLabel)candidateNode.getUserObject());
				mainFrame.setOperationText(
					pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(texts[42]));
				boolean failed = false;
				try {
					// The signature is loaded and its certificate subject resolved now, before
					// updateNodeStatus, which reads the wrapper's signature type and policy.
					SignatureWrapper wrappedSignature =
						loadSignature(candidateNode,
							settings.getProxyProperties());
					resolveCertificateSubject(candidateNode.getVerificationElement(), wrappedSignature);
					candidateNode.setSignatureWrapper(wrappedSignature);
				} catch(TransportException ex) {
					failed = true;
					reportError(candidateNode.getVerificationElement(), ex.getMessage(), ex.getCode());
				} catch(ProviderException ex) {
					failed = true;
					reportError(candidateNode.getVerificationElement(), ex.getMessage(), ex.getCode());
				} catch(XmlException ex) {
					failed = true;
					reportError(candidateNode.getVerificationElement(), ex.getMessage(), ex.getCode());
				} catch(CoreException ex) {
					failed = true;
					reportError(candidateNode.getVerificationElement(), ex.getMessage(), ex.getCode());
				} catch(CryptoException ex) {
					failed = true;
					reportError(candidateNode.getVerificationElement(), ex.getMessage(), ex.getCode());
				} catch(CodedException ex) {
					failed = true;
					reportError(candidateNode.getVerificationElement(), ex.getMessage(), ex.getCode());
				} catch(Exception ex) {
					failed = true;
					reportError(candidateNode.getVerificationElement(), ex.getMessage(), 2999);
				}
				if(failed) {
					addEmptyChild(candidateNode);
					candidateNode.setProcessed(true);
					mainFrame.setSigningEnabled(true);
					mainFrame.setControlsEnabled(true);
					progressView.showMessage("");
					CryptoUtils.deleteTempFiles();
					return false;
				}
				updateNodeStatus(candidateNode);
			} else {
				// A task that needs a time stamping key while none is set fails with code 2023;
				// tasks needing no key pass straight on.
				if(candidateNode.requiresTimeStampingKey() && timeStampingKey == null) {
					reportError(candidateNode.getTimeStampElement(),
						MessageManagerLib.getMessage(texts[41]), 2023);
					addEmptyChild(candidateNode);
					candidateNode.setProcessed(true);
					mainFrame.setSigningEnabled(true);
					mainFrame.setControlsEnabled(true);
					progressView.showMessage("");
					CryptoUtils.deleteTempFiles();
					return false;
				}
				Utils.makeBold((JLabel)candidateNode.getUserObject());
				updateNodeStatus(candidateNode);
				mainFrame.setOperationText(
					pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(texts[43]));
			}
			this.selectedNode = candidateNode;
			TreePath newSelected =
				new TreePath(selectedNode.getPath());
			// The frame selection, tree and buttons are refreshed before data loading, so the
			// chosen node is visible while its input is read.
			mainFrame.selectPath(newSelected, null);
			mainFrame.updateTree();
			mainFrame.updateButtons();
			// Manual mode shows the key's qualification or the signature description, then loads
			// the node's data with processNode and returns its result, leaving the actual
			// operation to a later user action. Auto-sign mode clears the output panel and starts
			// the signing thread right away.
			if(!mainFrame.isAutoSign()) {
				if(selectedNode.requiresSigningKey()) {
					if(signingKey == null) {
						return processNode(this.selectedNode);
					}
					if(signingKey.getQualified()) {
						mainFrame.setStatusText(qualifiedMessage, 0);
					} else {
						mainFrame.setStatusText(unqualifiedMessage, 0);
					}
					return processNode(this.selectedNode);
				}
				if(selectedNode.isVerification()) {
					// For verification the status bar shows the signature description at level 2
					// instead of a key message.
					mainFrame.setStatusText(
						Utils.describeSignature(
							selectedNode.getSignatureWrapper()),
						2);
					return processNode(this.selectedNode);
				}
				// Time stamping nodes report key qualification only when a time stamping key is
				// present.
				if(selectedNode.requiresTimeStampingKey() && timeStampingKey != null) {
					if(timeStampingKey.getQualified()) {
						mainFrame.setStatusText(qualifiedMessage, 0);
					} else {
						mainFrame.setStatusText(unqualifiedMessage, 0);
					}
				}
				return processNode(this.selectedNode);
			}
			mainFrame.setOutputPanel((JPanel)null);
			startSigningThread();
			mainFrame.setSigningEnabled(true);
			mainFrame.setControlsEnabled(true);
			CryptoUtils.deleteTempFiles();
			return true;
		}
		// No pending task remains: the UI is refreshed and controls re-enabled, and true is still
		// returned.
		refreshUi();
		mainFrame.setSigningEnabled(true);
		mainFrame.setControlsEnabled(true);
		if(progressView != null) {
			progressView.showMessage("");
		}
		CryptoUtils.deleteTempFiles();
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void finishNode(TaskNode aNode) {
		// Runs the operation for one node whose data was already loaded. Details are shown and the
		// frame prepared before signNode, which does the signing or verification. When cancel was
		// requested, signNode has already failed the remaining tasks and disposed the window, so
		// nothing below may touch it.
		showNodeDetails(aNode);
		mainFrame.prepareSigning();
		CryptoUtils.deleteTempFiles();

		boolean isSigned = signNode(signingAdapter, aNode);
		if(cancelRequested) {
			return;
		}
		JLabel taskResult = (JLabel)aNode.getUserObject();
		// Success colors the label green; failure adds an error child, whose constructor also
		// marks the label red.
		if(isSigned) {
			Utils.markGreen(taskResult);
		} else {
			addEmptyChild(aNode);
		}
		updateStatusPanel(aNode, isSigned);
		// isAllDone returning false means no task remains; the done flag is then set and the
		// completion text shown before the UI refresh is queued.
		if(!isAllDone()) {
			verificationFailed = true;
			mainFrame.showCompletion(texts[40]);
			refreshUi();
		}
		// In sign-all mode the hand-off to the next node runs on the event thread and this thread
		// waits for it with invokeAndWait before clearing signingThread.
		if(mainFrame.isSignAll()) {
			try {
				SwingUtilities.invokeAndWait(
					new NextNodeRunnable(this));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			signingThread = null;
			return;
		}
		// Otherwise the frame is put in its idle state, the thread reference cleared and any
		// suspension lifted.
		mainFrame.setState(10);
		signingThread = null;
		if(suspended) {
			suspended = false;
		}
	}

	/**
	 * Check if output file will be overwritten.
	 *
	 * @param outputXmlCof			the task element receiving the result when the user refuses.
	 * @param uri							output file path.
	 * @return boolean	false if the user refused to overwrite an existing file.
	 */
	private boolean checkFileOverwrite(SignRequest outputXmlCof,
											  URI uri) {
		// URIs whose scheme matches either of two schemes in texts skip the check; any other URI,
		// including one with no scheme, is checked as a local path. When the file exists the user
		// is asked, and a refusal writes a failed result with code 2025 into the given task
		// element and returns false so signNode stops before signing.
		String uriSchemeCofUri =
			uri.getScheme();
		if(uriSchemeCofUri != null) {
			if(uri.getScheme().equalsIgnoreCase(texts[31])) {
				return true;
			}
			if(uri.getScheme().equalsIgnoreCase(texts[30])) {
				return true;
			}
		}
		// ask the user whether an existing file may be overwritten
		if(new File(uri.getPath()).exists()) {
			String bigMessageCofUri =
				MessageFormat.format(
					MessageManagerLib.getMessage(texts[32]),
					uri.getPath());
			ConfirmDialog fileWarning =
				new ConfirmDialog(mainFrame, true,
					MessageManagerLib.getMessage(texts[27]),
					bigMessageCofUri,
					MessageManagerLib.getMessage(texts[28]),
					texts[29],
					true);
			// The dialog is modal, so setVisible blocks until the user answers; isConfirmed is
			// read after dispose.
			fileWarning.setVisible(true);
			fileWarning.dispose();
			if(!fileWarning.isConfirmed()) {
				ItemResult afoCofUri =
					new ItemResult();
				ResultStatus zResultCofUri =
					new ResultStatus(
						MessageManagerLib.getMessage(texts[4]),
						2);
				ErrorDetail nccofUri =
					new ErrorDetail(
						MessageManagerLib.getMessage(texts[26]),
						2025);
				afoCofUri.setStatus(zResultCofUri);
				afoCofUri.setErrorDetail(nccofUri);
				outputXmlCof.setResult(afoCofUri);
				return false;
			}
		}
		return true;
	}

	/**
	 * Signing or verifying a single node.
	 *
	 * @param adapter	the SigningAdapter object.
	 * @param node						node to be processed.
	 * @return boolean	result value.
	 */
	private boolean signNode(SigningAdapter adapter,
									TaskNode node) {
		// Validates the requested signature type for the node kind, fills SigningProperties,
		// checks overwrite and data hash, then calls signData; verification nodes go to
		// writeResponse. Every validation failure reports on its own, sets result false and leaves
		// the labeled block. On a normal return the node is marked processed whether or not the
		// operation succeeded.
		boolean result = true;

		if(node.isDataSigning()
			|| node.isCoSigning()
			|| node.isEnvelopedSigning()) {
			signing: {
				try {
					SigningProperties properties = new SigningProperties();
					SignatureType newSignature = null;
					// Data signing takes the type from the format profile name; an unknown name
					// records an entry message on the signature format with code 2026.
					if(node.isDataSigning()) {
						newSignature =
							SignatureType.getFromName(node.getSignatureFormat().getProfile().getValue());
						if(newSignature == null) {
							addEntryMessages(node.getSignatureFormat(),
								MessageManagerLib.getMessage(texts[82]), 2026);
							result = false;
							break signing;
						}
					} else if(node.isCoSigning()) {
						// co-signing needs a PKCS#7 signature type
						newSignature =
							SignatureType.getFromName(node.getCoSigningTask().getOutput().getContent().getValue());
						if(newSignature == null || !newSignature.isPKCS7()) {
							reportError(node.getElement(),
								MessageManagerLib.getMessage(texts[82]), 2026);
							result = false;
							break signing;
						}
					} else {
						// XAdES signature type that is not enveloped
						newSignature =
							SignatureType.getFromName(node.getEnvelopedTask().getResult().getFormat().getValue());
						// All three ways the enveloped type can fail share code 2026.
						if(newSignature == null
							|| !newSignature.isXAdES()
							|| newSignature.isEnveloped()) {
							reportError(node.getElement(),
								MessageManagerLib.getMessage(texts[82]), 2026);
							result = false;
							break signing;
						}
					}
					properties.setSignatureType(newSignature);
					TimeStampingProperties timeStampingProperties = null;
					// Timestamped types need time stamping settings, their converted properties
					// and a time stamping key, checked in that order, each failure reported on its
					// own.
					if(newSignature.hasTimestamp()) {
						if(settings.getTimeStamping() == null) {
							reportNoTimeStamping(node.getElement());
							result = false;
							break signing;
						}
						timeStampingProperties = settings.getTimeStamping().toTimeStampingProperties();
						if(timeStampingProperties == null) {
							reportNoTimeStamping(node.getElement());
							result = false;
							break signing;
						}
						if(timeStampingKey == null) {
							reportFailure(node.getElement(), timeStampingKeyError);
							result = false;
							break signing;
						}
						timeStampingProperties.setKeyCertInfo(timeStampingKey);
						timeStampingProperties.setPublicProvider(publicProvider);
						// These three XAdES profiles clear the input-data time stamp flag; other
						// timestamped types keep the SigningProperties default.
						if(newSignature == SignatureType.XAdES_T
							|| newSignature == SignatureType.XAdES_C
							|| newSignature == SignatureType.XAdES_A) {
							properties.setTimeStampInputData(false);
						}
					}
					properties.setTimeStampingProperties(timeStampingProperties);
					// PAdES always attaches the data and takes PDF settings from the data task;
					// every other type follows the format flag.
					if(newSignature.isPADES()) {
						properties.setDataAttach(true);
						properties.setPdfProperties(node.getDataTask().getPdfProperties());
					} else {
						properties.setDataAttach(node.getSignatureFormat().getFlag().getValue());
					}
					// Base64 output is set only when the format carries the option, so otherwise
					// the SigningProperties default applies.
					if(node.getSignatureFormat().getBase64Encoding() != null) {
						properties.setEncodeToBase64(node.getSignatureFormat().getBase64Encoding().getValue());
					}
					properties.setLocalStore(settings.getLocalStore());
					properties.setProxyProperties(settings.getProxyProperties());
					properties.setPublicProvider(publicProvider);
					properties.setKeyCertInfo(signingKey);
					if(node.isDataSigning()) {
						// check file overwrite
						if(node.getDataTask().getOutput().getUri() != null) {
							URI outputUri =
								CryptoUtils.toUri(node.getDataTask().getOutput().getUri().getValue());
							if(!checkFileOverwrite(node.getDataTask(), outputUri)) {
								result = false;
								break signing;
							}
						}
						// The hash check runs only when the loaded data carries a hash; a mismatch
						// throws CodedException with code 2027, caught below.
						if(node.getData() != null && node.getData().getHash() != null) {
							verifyDataHash(node);
						}
						result = signData(node.getDataTask(), node.getData(), properties, adapter);
					} else if(node.isCoSigning()) {
						// Co-signing adds a parallel signature and signs the detached data when
						// processNode found any, else the node data.
						properties.setParallelSignature(true);
						OutputDocument output = node.getCoSigningTask().getOutput();
						// check file overwrite
						if(output.getUri() != null) {
							URI outputUri = CryptoUtils.toUri(output.getUri().getValue());
							if(!checkFileOverwrite(node.getCoSigningTask(), outputUri)) {
								result = false;
								break signing;
							}
						}
						if(node.getData() != null && node.getData().getHash() != null) {
							verifyDataHash(node);
						}
						DataContainer signedData =
							node.getDetachedData() != null ? node.getDetachedData() : node.getData();
						result = signData(node.getCoSigningTask(), signedData, properties, adapter);
					} else {
						// check file overwrite
						if(node.getEnvelopedTask().getResult().getReference() != null) {
							URI outputUri =
								CryptoUtils.toUri(node.getEnvelopedTask().getResult().getReference().getUri());
							if(!checkFileOverwrite(node.getDataTask(), outputUri)) {
								result = false;
								break signing;
							}
						}
						if(node.getData() != null && node.getData().getHash() != null) {
							verifyDataHash(node);
						}
						result = signData(node.getEnvelopedTask(), node.getData(), properties, adapter);
					}
				} catch(CodedException ex) {
					reportError(node.getElement(), ex.getMessage(), ex.getCode());
					result = false;
				} catch(URISyntaxException ex) {
					reportError(node.getElement(), ex.getMessage(), 2999);
					result = false;
				}
			}
		} else if(node.isVerification()) {
			try {
				if(node.getData() != null && node.getData().getHash() != null) {
					verifyDataHash(node);
				}
				// Temp files are cleared before and after writeResponse, so files made while
				// loading or verifying do not remain once this node is done.
				CryptoUtils.deleteTempFiles();
				result =
					writeResponse(
						verifyingAdapter,
						node.getData(),
						node.getDetachedData(),
						node.getVerificationPolicy(),
						node.getSignatureSource(),
						node.getVerificationElement(),
						node.getSignatureWrapper());
				CryptoUtils.deleteTempFiles();
			} catch(TransportException ex) {
				reportError(node.getVerificationElement(), ex.getMessage(), ex.getCode());
				result = false;
			} catch(ProviderException ex) {
				reportError(node.getVerificationElement(), ex.getMessage(), ex.getCode());
				result = false;
			} catch(CodedException ex) {
				reportError(node.getVerificationElement(), ex.getMessage(), ex.getCode());
				result = false;
			} catch(Exception ex) {
				reportError(node.getVerificationElement(), ex.getMessage(), 2999);
				result = false;
			}
		}
		// When cancel was requested during this node, every remaining task is failed and the
		// window closed here, on the worker thread.
		node.setProcessed(true);
		if(cancelRequested) {
			markRemainingFailed();
			mainFrame.setVisible(false);
			mainFrame.dispose();
		}
		return result;
	}

	/**
	 * Load signature object before verification.
	 *
	 * @param currentNode					node to be processed.
	 * @param proxyProperties			proxy settings.
	 * @return SignatureWrapper	signature object.
	 * @throws Exception
	 *             if any.
	 */
	private SignatureWrapper loadSignature(
										  TaskNode currentNode,
										  Proxy proxyProperties)
											throws CodedException, InvalidBERException,
											IOException,
											NoSuchFieldException,
											CryptoException,
											CoreException, ProviderException,
											XmlException,
											URISyntaxException, SAXException,
											ParseException,
											TransportException,
											DOMException,
											TransformerFactoryConfigurationError,
											TransformerException,
											LibraryException, CodecException {
		// An external signature file is searched by the element URI; no match throws
		// CodedException with code 2024 naming both the signature id and the file.
		if(currentNode.getSignatureSource().getInput().getUri() != null) {
			SignatureWrapper wrappedSignature =
				SignatureHelper.getSignatureByElement(
					CryptoUtils.toUri(currentNode.getSignatureSource().getInput().getUri().getValue()),
					currentNode.getVerificationElement().getUri().toASCIIString(),
					true);
			if(wrappedSignature == null) {
				String inputFilePath =
					currentNode.getSignatureSource().getInput().getUri().getValue();
				String outputFilePath =
					currentNode.getVerificationElement().getUri().toString();
				String teFormatString =
					MessageFormat.format(
						MessageManagerLib.getMessage(texts[65]),
						outputFilePath, inputFilePath);
				throw new CodedException(teFormatString, 2024);
			}
			return wrappedSignature;
		}
		// the signature is given inside the task
		SignatureWrapper searchedWrapper;
		// An inline signature is decoded from base64 and searched as CMS when the element kind is
		// true, as XML otherwise; no match throws with code 2025.
		if(currentNode.getVerificationElement().getKind().getValue()) {
			searchedWrapper =
				SignatureHelper.findCmsSignature(
					publicProvider.b64ToBin(currentNode.getSignatureSource().getInput().getData().getBase64()),
					currentNode.getVerificationElement().getUri().toASCIIString());
		} else {
			searchedWrapper =
				SignatureHelper.findXmlSignature(
					publicProvider.b64ToBin(currentNode.getSignatureSource().getInput().getData().getBase64()),
					currentNode.getVerificationElement().getUri().toASCIIString());
		}
		if(searchedWrapper == null) {
			String teFormatString =
				MessageFormat.format(
					MessageManagerLib.getMessage(texts[64]),
					currentNode.getVerificationElement().getUri());
			throw new CodedException(teFormatString, 2025);
		}
		return searchedWrapper;
	}

	/**
	 * Load signature for certificate information.
	 *
	 * @param currentNode	node to be processed.
	 * @return SignatureWrapper	signature wrapper.
	 * @throws CodedException
	 *             if any.
	 */
	private SignatureWrapper loadSignatureChecked(TaskNode currentNode)
																throws CodedException {
		// Collapses the many checked exceptions of loadSignature into one CodedException, keeping
		// each coded exception's number and giving 2999 to the rest; a null proxy is passed.
		try {
			return loadSignature(currentNode, (Proxy)null);
		} catch(CoreException pse) {
			throw new CodedException(pse.getMessage(), pse.getCode());
		} catch(TransportException iie) {
			throw new CodedException(iie.getMessage(), iie.getCode());
		} catch(XmlException xe) {
			throw new CodedException(xe.getMessage(), xe.getCode());
		} catch(CryptoException ex) {
			throw new CodedException(ex.getMessage(), ex.getCode());
		} catch(Exception nseex) {
			throw new CodedException(nseex.getMessage(), 2999);
		}
	}

	/**
	 * Building summary message of all processed tasks.
	 *
	 * @return String	raw summary message.
	 */
	private String buildSummary() {
		// Counts results by comparing each element's status message with localized messages, so
		// the counts depend on status texts matching those messages exactly. Signing kinds land in
		// signingStatusCount, signingAltStatusCount or errorCount. A non-signing node with no
		// verification element of its own has each child counted: a file node with three
		// signatures whose statuses match texts[72], texts[5] and neither adds 3 to totalCount and
		// 1 each to verifiedStatusCount, errorCount and verifiedOtherCount.
		int totalCount = 0;
		int processedCount = 0;
		int errorCount = 0;
		int signingAltStatusCount = 0;
		int signingStatusCount = 0;
		int verifiedOtherCount = 0;
		int verifiedStatusCount = 0;

		for(int i = 0; i < rootNode.getChildCount(); i++) {
			TaskNode indexNode =
				(TaskNode)rootNode.getChildAt(i);

			for(int j = 0; j < indexNode.getChildCount(); j++) {
				TaskNode btn = (TaskNode)indexNode.getChildAt(j);
				if(btn.isDataSigning() || btn.isCoSigning() || btn.isEnvelopedSigning()) {
					if(btn.isProcessed()) {
						processedCount++;
					}
					totalCount++;
					String status = btn.getElement().getResult().getStatus().getMessage();
					if(status.equalsIgnoreCase(MessageManagerLib.getMessage(texts[66]))) {
						signingStatusCount++;
					} else if(status.equalsIgnoreCase(MessageManagerLib.getMessage(texts[76]))) {
						signingAltStatusCount++;
					} else {
						errorCount++;
					}
				} else if(btn.getVerificationElement() == null) {
					// every signature of a verified file counts separately
					for(int k = 0; k < btn.getChildCount(); k++) {
						TaskNode btn2 = (TaskNode)btn.getChildAt(k);
						if(btn2.isProcessed()) {
							processedCount++;
						}
						totalCount++;
						SignatureElement element = btn2.getVerificationElement();
						String status = element.getResult().getStatus().getMessage();
						if(status.equalsIgnoreCase(MessageManagerLib.getMessage(texts[72]))) {
							verifiedStatusCount++;
						} else if(status.equalsIgnoreCase(MessageManagerLib.getMessage(texts[5]))) {
							errorCount++;
						} else {
							verifiedOtherCount++;
						}
					}
				}
			}
		}
		// The summary is framed by texts[51] and texts[56], with texts[49] closing each line.
		String summaryMessage =
			texts[51];
		summaryMessage +=
			MessageManagerLib.getMessage(texts[68])
				+ texts[49];
		summaryMessage +=
			MessageFormat.format(
				MessageManagerLib.getMessage(texts[75]),
				Integer.toString(totalCount))
				+ texts[49];
		summaryMessage +=
			MessageFormat.format(
				MessageManagerLib.getMessage(texts[70]),
				Integer.toString(errorCount))
				+ texts[49];
		summaryMessage +=
			MessageManagerLib.getMessage(texts[74])
				+ texts[49];
		summaryMessage +=
			MessageFormat.format(
				MessageManagerLib.getMessage(texts[77]),
				Integer.toString(signingStatusCount))
				+ texts[49];
		summaryMessage +=
			MessageFormat.format(
				MessageManagerLib.getMessage(texts[67]),
				Integer.toString(signingAltStatusCount))
				+ texts[49];
		summaryMessage +=
			MessageManagerLib.getMessage(texts[73])
				+ texts[49];
		summaryMessage +=
			MessageFormat.format(
				MessageManagerLib.getMessage(texts[71]),
				Integer.toString(verifiedStatusCount))
				+ texts[49];
		summaryMessage +=
			MessageFormat.format(
				MessageManagerLib.getMessage(texts[69]),
				Integer.toString(verifiedOtherCount))
				+ texts[49];
		summaryMessage += texts[56];

		return summaryMessage;
	}

	/**
	 * Refresh user interface from background thread.
	 */
	private void refreshUi() {
		// Queued for the event thread so worker-thread callers do not touch Swing directly; it
		// runs after the caller has moved on.
		SwingUtilities.invokeLater(
			new RefreshRunnable(this));
	}

	/**
	 * Update node visual representation.
	 *
	 * @param node	node to update.
	 */
	private void updateNodeStatus(TaskNode node) {
		// Data signing shows a verify flag that is false when the profile matches any of five
		// texts entries, ignoring case.
		if(node.isDataSigning()) {
			String signatureType = node.getSignatureFormat().getProfile().getValue();
			boolean verifyStatus =
				!(signatureType.equalsIgnoreCase(texts[23])
					|| signatureType.equalsIgnoreCase(texts[15])
					|| signatureType.equalsIgnoreCase(texts[18])
					|| signatureType.equalsIgnoreCase(texts[22])
					|| signatureType.equalsIgnoreCase(texts[19]));
			String tLeftMessage =
				MessageFormat.format(
					MessageManagerLib.getMessage(texts[21]),
					CryptoUtils.getFileName(node.getUri()));
			mainFrame.setResult(verifyStatus, tLeftMessage);
			return;
		}
		if(node.isVerification()) {
			boolean verifyStatus = false;
			boolean dataStatus = false;
			boolean timeStampStatus = false;
			SignatureWrapper wrappedSignature = node.getSignatureWrapper();
			// The verify flag is set only for plain PKCS7 under the CMS policy in texts[8], or for
			// XAdES-BES under one of eight policy values. Data status comes from S/MIME types or
			// from embedded data present in both wrapper and element; time stamp status from a
			// time stamp in the key info or from the XAdES-A type.
			if(wrappedSignature.getSignatureType().isPKCS7()) {
				if(wrappedSignature.getSignatureType().equals(SignatureType.PKCS7)
					&& node.getVerificationPolicy().getCmsPolicy().getValue().equals(texts[8])) {
					verifyStatus = true;
				}
			} else if(wrappedSignature.getSignatureType().isXAdES()) {
				if(wrappedSignature.getSignatureType().equals(SignatureType.XAdES_BES)) {
					Object policy = node.getVerificationPolicy().getXadesPolicy().getValue();
					verifyStatus =
						policy.equals(texts[20])
						|| policy.equals(texts[6])
						|| policy.equals(texts[12])
						|| policy.equals(texts[17])
						|| policy.equals(texts[9])
						|| policy.equals(texts[11])
						|| policy.equals(texts[13])
						|| policy.equals(texts[14]);
				}
			} else if(wrappedSignature.getSignatureType().isSMIME()) {
				dataStatus = true;
			}
			if(wrappedSignature.isDataInside()
				&& node.getVerificationElement().getEmbeddedData() != null) {
				dataStatus = true;
			}
			if(node.getVerificationElement().getKeyInfo().getDetails().getTimeStamp() != null
				|| wrappedSignature.getSignatureType() == SignatureType.XAdES_A) {
				timeStampStatus = true;
			}
			String tLeftMessage =
				MessageFormat.format(
					MessageManagerLib.getMessage(texts[7]),
					CryptoUtils.getFileName(node.getUri()));
			mainFrame.setVerificationResult(verifyStatus, tLeftMessage, dataStatus, timeStampStatus);
			return;
		}
		// Co-signing and enveloped nodes each compare one format value; any other kind only gets a
		// status message with the file name.
		if(node.isCoSigning()) {
			boolean verifyStatus =
				!node.getCoSigningTask().getOutput().getContent().getValue()
					.equalsIgnoreCase(texts[15]);
			String tLeftMessage =
				MessageFormat.format(
					MessageManagerLib.getMessage(texts[21]),
					CryptoUtils.getFileName(node.getUri()));
			mainFrame.setResult(verifyStatus, tLeftMessage);
			return;
		}
		if(node.isEnvelopedSigning()) {
			boolean verifyStatus =
				!node.getEnvelopedTask().getResult().getFormat().getValue()
					.equalsIgnoreCase(texts[23]);
			String tLeftMessage =
				MessageFormat.format(
					MessageManagerLib.getMessage(texts[16]),
					CryptoUtils.getFileName(node.getUri()));
			mainFrame.setResult(verifyStatus, tLeftMessage);
			return;
		}
		String newNodeName =
			MessageFormat.format(
				MessageManagerLib.getMessage(texts[10]),
				CryptoUtils.getFileName(node.getUri()));
		mainFrame.setStatusMessage(newNodeName);
	}

	/**
	 * Mark remaining tasks as failed.
	 */
	private void markRemainingFailed() {
		// Repeats findNextTask until it returns null; each round marks the found node processed,
		// so the loop ends after every pending task has been visited. Signing kinds get a failed
		// item result and signatures a failed signature result, each with the same message for
		// status and error detail. Unlike other failure paths, no error child is added to the
		// tree.
		TaskNode nextNode;
		do {
			nextNode =
				findNextTask();
			if(nextNode != null) {
				if(nextNode.isDataSigning()
					|| nextNode.isCoSigning()
					|| nextNode.isEnvelopedSigning()) {
					SignRequest afoNEME =
						nextNode.getElement();
					ResultStatus zResultNEF =
						new ResultStatus(
							MessageManagerLib.getMessage(texts[4]),
							2);
					ErrorDetail errorNcNEF =
						new ErrorDetail(MessageManagerLib.getMessage(texts[4]),
							2);
					ItemResult applicationMessageNEF =
						new ItemResult();
					applicationMessageNEF.setStatus(zResultNEF);
					applicationMessageNEF.setErrorDetail(errorNcNEF);
					afoNEME.setResult(applicationMessageNEF);
				} else {
					ResultStatus zResultNEF =
						new ResultStatus(
							MessageManagerLib.getMessage(texts[5]),
							4);
					ErrorDetail errorNcNEF =
						new ErrorDetail(
							MessageManagerLib.getMessage(texts[5]),
							4);
					SignatureResult xadesSignatureNEME =
						new SignatureResult();
					xadesSignatureNEME.setStatus(zResultNEF);
					xadesSignatureNEME.setErrorDetail(errorNcNEF);
					nextNode.getVerificationElement()
						.setResult(xadesSignatureNEME);
				}
				nextNode.setProcessed(true);
			}
		} while(nextNode != null);
	}

	/** {@inheritDoc} */
	@Override
	public void setSuspended(boolean isSuspended) {
		// Read by processAllNodes between nodes and cleared again by finishNode.
		this.suspended = isSuspended;
	}

	/** {@inheritDoc} */
	@Override
	public void startSigningThread() {
		// Uses selectedNode, so processSelectedNode must have chosen a node first.
		mainFrame.setState(2);
		signingThread =
			new SigningThread(this, selectedNode);
		signingThread.start();
	}

	/** {@inheritDoc} */
	@Override
	public void finishProcessing() {
		// Called after each step. With the done flag set it shows the summary, except in compact
		// mode, then closes the window. Otherwise a next node selects the frame state and, when
		// sign-all and auto-sign are both on, a BatchThread for the batch loop; in any other case
		// a new NodeSelectionThread runs the next interactive step. With nothing pending only a
		// refresh is queued.
		if(progressView != null) {
			progressView.reset();
		}
		CryptoUtils.deleteTempFiles();
		if(verificationFailed) {
			if(!RunOptions.isCompactMode()) {
				String summaryMessage =
					buildSummary();
				TextDialog summaryDialog =
					new TextDialog(mainFrame, true, summaryMessage);
				summaryDialog.setVisible(true);
			}
			mainFrame.setVisible(false);
			mainFrame.dispose();
			return;
		}
		TaskNode nextNode = findNextTask();
		if(nextNode != null) {
			if(mainFrame.isAutoSign()) {
				mainFrame.setState(2);
			} else {
				mainFrame.setState(1);
			}
			if(mainFrame.isSignAll()
				&& mainFrame.isAutoSign()) {
				mainFrame.setState(2);
				checkThread =
					new BatchThread(this);
				checkThread.start();
				return;
			}
			new NodeSelectionThread(this).start();
			return;
		}
		// just update status line
		refreshUi();
	}

	/** {@inheritDoc} */
	@Override
	public void updateStatusPanel(TaskNode node,
												  boolean allright) {
		// One record is built per node: header, kind label, overall status, the element's status
		// message and, when non-empty, the result file name, then appended to the frame summary.
		String overallStatus = "";
		if(!allright) {
			overallStatus = texts[57];
		} else {
			overallStatus = texts[52];
		}
		String signatureRecord =
			texts[51];
		if(node.isDataSigning()) {
			ItemResult aoXML =
				node.getDataTask().getResult();
			signatureRecord +=
				MessageManagerLib.getMessage(texts[55])
					+ texts[58];
			signatureRecord +=
				texts[54] + overallStatus + texts[48]
					+ node.getDataTask().getResult().getStatus().getMessage() + texts[45];
			if(aoXML.getFileName() != null
				&& aoXML.getFileName().getValue() != null
				&& aoXML.getFileName().getValue().length() > 0) {
				signatureRecord +=
					texts[49]
						+ MessageManagerLib.getMessage(texts[50])
						+ texts[58]
						+ aoXML.getFileName().getValue();
			}
		} else if(node.isVerification()) {
			signatureRecord +=
				MessageManagerLib.getMessage(texts[46])
					+ texts[58];
			signatureRecord +=
				texts[54] + overallStatus + texts[48]
					+ node.getVerificationElement().getResult().getStatus().getMessage() + texts[45];
			if(node.getVerificationElement().getResult().getFileName() != null
				&& node.getVerificationElement().getResult().getFileName().getValue() != null
				&& node.getVerificationElement().getResult().getFileName().getValue().length() > 0) {
				signatureRecord +=
					texts[49]
						+ MessageManagerLib.getMessage(texts[50])
						+ texts[58]
						+ node.getVerificationElement().getResult().getFileName().getValue();
			}
		} else if(node.isCoSigning()) {
			ItemResult aoXML =
				node.getCoSigningTask().getResult();
			signatureRecord +=
				MessageManagerLib.getMessage(texts[47])
					+ texts[58];
			signatureRecord +=
				texts[54] + overallStatus + texts[48]
					+ aoXML.getStatus().getMessage() + texts[45];
			if(aoXML.getFileName() != null
				&& aoXML.getFileName().getValue() != null
				&& aoXML.getFileName().getValue().length() > 0) {
				signatureRecord +=
					texts[49]
						+ MessageManagerLib.getMessage(texts[50])
						+ texts[58]
						+ aoXML.getFileName().getValue();
			}
		} else {
			// Every kind not matched above, not only enveloped signing, is read through
			// getEnvelopedTask here.
			ItemResult aoXML =
				node.getEnvelopedTask().getResult();
			signatureRecord +=
				MessageManagerLib.getMessage(texts[53])
					+ texts[58];
			signatureRecord +=
				texts[54] + overallStatus + texts[48]
					+ aoXML.getStatus().getMessage() + texts[45];
			if(aoXML.getFileName() != null
				&& aoXML.getFileName().getValue() != null
				&& aoXML.getFileName().getValue().length() > 0) {
				signatureRecord +=
					texts[49]
						+ MessageManagerLib.getMessage(texts[50])
						+ texts[58]
						+ aoXML.getFileName().getValue();
			}
		}
		signatureRecord +=
			texts[56];
		mainFrame.appendSummary(signatureRecord);
	}

	/** {@inheritDoc} */
	@Override
	public void triggerRefresh() {
		// the selected node is marked as failed
		if(selectedNode.isDataSigning()
			|| selectedNode.isCoSigning()
			|| selectedNode.isEnvelopedSigning()) {
			// Signing kinds get error code 2028 and verification ones 2029; the node then enters
			// the summary as failed, gets an error child and is marked processed before
			// finishProcessing chooses what happens next.
			SignRequest afoNodeTR =
				selectedNode.getElement();
			ResultStatus zResultNodeTR =
				new ResultStatus(
					MessageManagerLib.getMessage(texts[4]),
					2);
			ErrorDetail nccesNodeTR =
				new ErrorDetail(
					MessageManagerLib.getMessage(texts[79]),
					2028);
			ItemResult outputAfoNodeTR =
				new ItemResult();
			outputAfoNodeTR.setStatus(zResultNodeTR);
			outputAfoNodeTR.setErrorDetail(nccesNodeTR);
			afoNodeTR.setResult(outputAfoNodeTR);
		} else {
			SignatureElement xadesSignatureTR =
				selectedNode.getVerificationElement();
			ResultStatus zResultTR =
				new ResultStatus(
					MessageManagerLib.getMessage(texts[5]),
					4);
			ErrorDetail nccesTR =
				new ErrorDetail(MessageManagerLib
					.getMessage(texts[78]),
					2029);
			SignatureResult outputXadesSignatureTR =
				new SignatureResult();
			outputXadesSignatureTR.setStatus(zResultTR);
			outputXadesSignatureTR.setErrorDetail(nccesTR);
			xadesSignatureTR
				.setResult(outputXadesSignatureTR);
		}
		updateStatusPanel(selectedNode, false);
		addEmptyChild(selectedNode);
		selectedNode.setProcessed(true);
		finishProcessing();
	}

	/**
	 * Main processing cycle - select node, process it and do post processing
	 *
	 */
	public void processAllNodes() {
		// Batch loop run while sign-all and auto-sign are both on; turning either off hands
		// control back through finishProcessing. Suspension returns silently, leaving the rest for
		// a later call, and a cancel returns after signNode has closed the window. Selection waits
		// on the event thread with invokeAndWait so the node is shown before signing; status,
		// coloring and repaint updates are only queued.
		TaskNode nextNode;
		do {
			nextNode =
				findNextTask();
			if(nextNode != null) {
				if(!mainFrame.isSignAll()
					|| !mainFrame.isAutoSign()) {
					finishProcessing();
					return;
				}
				if(suspended) {
					return;
				}
				if(nextNode.isVerification()) {
					try {
						// A signature that cannot be loaded fails just this node, which is marked
						// processed so findNextTask moves past it on the next round.
						nextNode.setSignatureWrapper(loadSignatureChecked(nextNode));
					} catch(CodedException ess) {
						reportError(
									  nextNode.getVerificationElement(),
									  ess.getMessage(),
									  ess.getCode());
						addEmptyChild(nextNode);
						nextNode.setProcessed(true);
						continue;
					}
				}
				Object taskResult =
					nextNode.getUserObject();
				TaskNode currentNode = nextNode;
				TreePath newNode =
					new TreePath(currentNode.getPath());
				try {
					SwingUtilities
						.invokeAndWait(
							new SelectNodeRunnable(this,
								newNode,
								taskResult,
								currentNode));
				} catch(Exception funE) {
					funE.printStackTrace();
				}
				SwingUtilities
					.invokeLater(new PrepareSigningRunnable(this));
				showNodeDetails(nextNode);
				boolean isSigned =
					signNode(signingAdapter,
						nextNode);
				if(cancelRequested) {
					return;
				}
				SwingUtilities
					.invokeLater(new StatusPanelRunnable(this,
						nextNode,
						isSigned));
				JLabel userObject =
					(JLabel)nextNode.getUserObject();
				if(isSigned) {
					SwingUtilities
						.invokeLater(new SuccessNodeRunnable(this,
							userObject));
				} else {
					// The error child label is built from the result file name of the failed
					// element, the same text addEmptyChild would use.
					JLabel newTaskResult;
					if(nextNode.isDataSigning()
						|| nextNode.isCoSigning()
						|| nextNode.isEnvelopedSigning()) {
						newTaskResult = new JLabel(nextNode.getElement().getResult().getFileName().getValue());
					} else {
						newTaskResult = new JLabel(nextNode.getVerificationElement()
							.getResult().getFileName().getValue());
					}
					SwingUtilities
						.invokeLater(new ErrorNodeRunnable(this,
							userObject,
							newTaskResult,
							nextNode));
				}
				SwingUtilities.invokeLater(new RepaintRunnable(this));
				continue;
			}
		} while(nextNode != null);
		// Clearing checkThread lets confirmCancel treat later cancellations as having no running
		// thread.
		refreshUi();
		checkThread = null;
	}

	/**
	 * Shows the details of the time stamping key.
	 */
	@Override
	public void showTimeStampingKeyDetails() {
		// The modal key panel shows certificate data of the current time stamping key.
		new KeyPanel(
			mainFrame,
			true,
			CertificateDescriptions.toCertData(timeStampingKey)).setVisible(true);
	}

	/**
	 * Shows the details of the signing key.
	 */
	@Override
	public void showSigningKeyDetails() {
		// The modal key panel shows certificate data of the current signing key.
		new KeyPanel(
			mainFrame,
			true,
			CertificateDescriptions.toCertData(signingKey)).setVisible(true);
	}

	/** {@inheritDoc} */
	@Override
	public void onClose() {
	}

	/**
	 * Choosing signing key.
	 */
	@Override
	public void chooseSigningKey() {
		// The modal dialog blocks until closed; the selected key then replaces signingKey even
		// when it is null, and a null key disables signing.
		KeySelectionHandler selectionListener =
			new KeySelectionHandler(settings, task, this);
		KeySelectionDialog eccDialog = null;
		if(settings.getSigning() != null
			&& settings.getSigning().getKeyStore() != null) {
			eccDialog =
				new KeySelectionDialog(mainFrame, true, 1,
					selectionListener, null);
		} else {
			eccDialog =
				new KeySelectionDialog(mainFrame, true, 1,
					selectionListener, null);
		}
		eccDialog.setVisible(true);
		eccDialog.dispose();
		eccDialog.getSelectedKey();
		signingKey =
			eccDialog.getSelectedKey();
		if(signingKey != null) {
			mainFrame.setSigningEnabled(true);
			mainFrame.setSigningKey(signingKey);
			if(signingKey.getQualified()) {
				mainFrame.setStatusText(
					qualifiedMessage,
					0);
			} else {
				mainFrame.setStatusText(
					unqualifiedMessage,
					0);
			}
			return;
		}
		mainFrame.setSigningEnabled(false);
	}

	/**
	 * Marks the node as failed and adds an error child node.
	 *
	 * @param node	tree node to add the child to.
	 */
	@Override
	public void addEmptyChild(TaskNode node) {
		// Callers report the error first, and the child label reads the file name from that
		// element's result; the new child carries a bold red icon label under the red task label.
		Utils.markRed((JLabel)node.getUserObject());
		JLabel emptyObject = null;
		if(node.isDataSigning()
			|| node.isCoSigning()
			|| node.isEnvelopedSigning()) {
			emptyObject =
				new JLabel(node.getElement().getResult().getFileName().getValue());
		} else {
			emptyObject =
				new JLabel(node.getVerificationElement()
					.getResult().getFileName().getValue());
		}
		emptyObject.setIcon(new ImageIcon(
			IconLoader.loadImage(texts[0])));
		Utils.makeBold(emptyObject);
		Utils.markRed(emptyObject);
		node.add(new TaskNode(emptyObject));
	}

	/**
	 * Confirm the cancellation of all tasks.
	 */
	@Override
	public void confirmCancel() {
		// With no signing or batch thread running, remaining tasks are failed and the window
		// closed right away. Otherwise only the flag is set, and the running signNode acts on it
		// once its current node is done.
		ConfirmDialog zatc =
			new ConfirmDialog(
				mainFrame,
				true,
				MessageManagerLib.getMessage(texts[63]),
				MessageManagerLib.getMessage(texts[60]),
				MessageManagerLib.getMessage(texts[61]),
				MessageManagerLib.getMessage(texts[62]),
				true);
		zatc.setVisible(true);
		zatc.dispose();
		if(zatc.isConfirmed()) {
			// without a running thread the remaining tasks are failed at once
			if(signingThread == null
				&& checkThread == null) {
				markRemainingFailed();
				if(progressView != null) {
					progressView.reset();
				}
				mainFrame.setVisible(false);
				mainFrame.dispose();
			}
			cancelRequested = true;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void resetNode() {
		selectedNode.isDataSigning();
	}

	/**
	 * Verify the hash of the data file.
	 *
	 * @param aNode	node to be processed
	 * @throws CodedException
	 *             if any.
	 */
	private void verifyDataHash(TaskNode aNode) throws CodedException {
		// Compares the SHA-1 of a local file with the hash carried by the loaded node data; a
		// mismatch throws with code 2027. The file is the data task input for data signing, the
		// data reference for verification, or else the signature file. Inline sources return
		// without a check, and other kinds are not checked.
		try {
			if(aNode.isDataSigning()) {
				if(aNode.getDataTask().getInput().getInputUri() == null) {
					return;
				}
				URI fetchedDataUri =
					CryptoUtils.toUri(aNode.getDataTask().getInput().getInputUri().getValue());
				if(!CryptoUtils.arraysEqual(
						publicProvider.hashMessage(
							new FileInputStream(fetchedDataUri.getPath()),
							SupportedDigestAlgorithm.SHA1),
						aNode.getData().getHash())) {
					throw new CodedException(MessageManagerLib.getMessage(texts[33]), 2027);
				}
				return;
			}
			if(!aNode.isVerification()) {
				return;
			}
			if(aNode.getVerificationElement().getDataReference() != null) {
				if(aNode.getVerificationElement().getDataReference().getInputUri() == null) {
					return;
				}
				URI fetchedData =
					CryptoUtils.toUri(aNode.getVerificationElement().getDataReference().getInputUri().getValue());
				if(!CryptoUtils.arraysEqual(
						publicProvider.hashMessage(
							new FileInputStream(fetchedData.getPath()),
							SupportedDigestAlgorithm.SHA1),
						aNode.getData().getHash())) {
					throw new CodedException(MessageManagerLib.getMessage(texts[33]), 2027);
				}
				return;
			}
			if(aNode.getSignatureSource().getInput().getUri() == null) {
				return;
			}
			URI fetchedData =
				CryptoUtils.toUri(aNode.getSignatureSource().getInput().getUri().getValue());
			if(!CryptoUtils.arraysEqual(
					publicProvider.hashMessage(
						new FileInputStream(fetchedData.getPath()),
						SupportedDigestAlgorithm.SHA1),
					aNode.getData().getHash())) {
				throw new CodedException(MessageManagerLib.getMessage(texts[33]), 2027);
			}
		} catch(URISyntaxException ex) {
			throw new CodedException(ex.getMessage(), 2999);
		} catch(ProviderException ex) {
			throw new CodedException(ex.getMessage(), ex.getCode());
		} catch(FileNotFoundException ex) {
			throw new CodedException(ex.getMessage(), 2999);
		}
	}

	/**
	 * Get the signature file and the signed data of a verification node.
	 *
	 * @param node	input node to be processed.
	 */
	private void fetchDataForNode(TaskNode node) {
		// Needs the signature wrapper set by processSelectedNode. The signature file becomes the
		// node data, then the signed data is found: detached from the data reference, which is
		// required, or for data inside the signature from S/MIME export, a PAdES document
		// extracted to a temp file, or the embedded stream, with ELS rendered as XML. Any failure
		// marks the node failed and skips the transfer.
		DataContainer dataWrapper = null;
		URI dataUri = null;
		try {
			URI signatureUri =
				CryptoUtils.toUri(node.getSignatureSource().getInput().getUri().getValue());
			DataContainer signatureData = new DataContainer(new DataSource(signatureUri));
			node.setData(signatureData);
			SignatureWrapper wrappedSignature =
				node.getSignatureWrapper();
			if(!wrappedSignature.isDataInside()) {
				// detached data is read from its own location
				if(node.getVerificationElement().getDataReference() != null) {
					dataUri =
						CryptoUtils.toUri(node.getVerificationElement().getDataReference().getInputUri().getValue());
					dataWrapper =
						new DataContainer(new DataSource(dataUri, settings.getProxyProperties()));
					node.setDetachedData(dataWrapper);
				}
				if(dataWrapper == null) {
					throw new Exception(texts[3]);
				}
				progressView.setTitle(CryptoUtils.getFileName(dataUri));
			} else {
				if(wrappedSignature.getSignatureType().equals(SignatureType.SMIME)
					|| wrappedSignature.getSignatureType().equals(SignatureType.SMIME_T)) {
					dataWrapper =
						new DataContainer(new DataSource(wrappedSignature.getExportedData()));
				} else if(wrappedSignature.isPAdES()) {
					DocumentExtractor extractor =
						new DocumentExtractor(signatureUri, settings.getProxyProperties());
					File newFile = CryptoUtils.createTempFile();
					DataWriter.writeToFile(newFile,
						extractor.extract(wrappedSignature.getSignatureElement()));
					dataWrapper =
						new DataContainer(new DataSource(newFile.toURI()));
					signatureUri = newFile.toURI();
				} else {
					// data embedded in the signature
					dataWrapper = SignatureHelper.getSignatureStream(wrappedSignature);
					if(wrappedSignature.isELS()) {
						ElsDocument elsDocument =
							ElsDocument.fromAsn1(
								(ElsStructure)ASN1Util.decode(ElsStructure.getTemplate(), dataWrapper.getContent()));
						dataWrapper =
							new DataContainer(new DataSource(elsDocument.toXml("", texts[2])));
					}
					// Text XAdES is normalized first and the flag passed on; an enveloping
					// signature with the matching id then supplies the detached data, and the
					// first id match ends the search even when it yields nothing.
					if(wrappedSignature.isXAdES() && !signatureData.getHeader().isBinary()) {
						ByteArrayOutputStream normalized = new ByteArrayOutputStream();
						boolean isNormalized =
							ParseContext.prepare(new ByteArrayInputStream(signatureData.getContent()), normalized);
						SignedDocument[] xmlSignatures =
							SignatureHelper.parseSignatureGroupsDirect(normalized.toByteArray(), isNormalized);
						for(int i = 0; i < xmlSignatures.length; i++) {
							if(xmlSignatures[i].getSignatureValueId().equals(
									node.getVerificationElement().getUri().toASCIIString())
								&& SignatureHelper.isEnveloping(xmlSignatures[i])) {
								byte[] fetchedData = XmlContentExtractor.extract(xmlSignatures[i], null);
								if(fetchedData == null) {
									break;
								}
								dataWrapper = new DataContainer(new DataSource(fetchedData));
								node.setDetachedData(dataWrapper);
								break;
							}
						}
					}
				}
				progressView.setTitle(CryptoUtils.getFileName(signatureUri));
			}
		} catch(FileNotFoundException ex) {
			// A missing file is reported with texts[1] before the exception message.
			reportError(node.getVerificationElement(), texts[1] + ex.getMessage(), 2999);
			addEmptyChild(node);
			node.setProcessed(true);
			return;
		} catch(Exception ex) {
			reportError(node.getVerificationElement(), ex.getMessage(), 2999);
			addEmptyChild(node);
			node.setProcessed(true);
			return;
		}
		progressView.startTransfer(dataWrapper, mainFrame.getProgress());
	}

	/**
	 * Load the existing signature and its data for co-signing.
	 *
	 * @param currentNode						node to be processed.
	 * @param coSigningTask		co-signing task description.
	 * @return	boolean	return value.
	 */
	private boolean loadFromSignatureElement(
											  TaskNode currentNode,
											  CoSigningTask coSigningTask) {
		// The signature comes from the embedded or, failing that, the external source, read by URI
		// or decoded from base64; only the first parsed wrapper is used. Signed data stays inside
		// when the signature holds it and the source is embedded; otherwise the external source
		// must exist, else code 2030, and its data by base64 or URI becomes the detached data.
		DataContainer aSignature;
		try {
			Object signatureReference;
			if(coSigningTask.getSignatureSource().getEmbedded() != null) {
				signatureReference = coSigningTask.getSignatureSource().getEmbedded();
			} else {
				signatureReference = coSigningTask.getSignatureSource().getExternal();
			}
			byte[] signatureData;
			if(((OutputDocument)signatureReference).getUri() != null) {
				signatureData =
					DataReader.readData(
						CryptoUtils.toUri(((OutputDocument)signatureReference).getUri().getValue()),
						settings.getProxyProperties());
			} else {
				signatureData =
					new PublicProvider().b64ToBin(((OutputDocument)signatureReference).getData().getBase64());
			}
			SignatureWrapper wrappedSignature =
				SignatureHelper.getSignature(signatureData, null, false)[0];
			currentNode.setData(new DataContainer(new DataSource(signatureData)));
			currentNode.setSignatureWrapper(wrappedSignature);
			if(wrappedSignature.isDataInside()
				&& coSigningTask.getSignatureSource().getEmbedded() != null) {
				byte[] embeddedData = SignatureHelper.getSignatureBytes(wrappedSignature);
				aSignature = new DataContainer(new DataSource(embeddedData));
			} else {
				if(!wrappedSignature.isDataInside()
					&& coSigningTask.getSignatureSource().getExternal() == null) {
					throw new CodedException(MessageManagerLib.getMessage(texts[35]), 2030);
				}
				OutputDocument reference = coSigningTask.getSignatureSource().getExternal().getData();
				if(reference.getUri() == null) {
					aSignature =
						new DataContainer(new DataSource(
							new PublicProvider().b64ToBin(reference.getData().getBase64())));
				} else {
					URI uri = CryptoUtils.toUri(reference.getUri().getValue());
					aSignature =
						new DataContainer(new DataSource(uri, settings.getProxyProperties()));
				}
				currentNode.setDetachedData(aSignature);
			}
		} catch(CodedException ess) {
			reportError(currentNode.getElement(), ess.getMessage(), ess.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(ProviderException ipci) {
			reportError(currentNode.getElement(), ipci.getMessage(), ipci.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(CoreException kse) {
			reportError(currentNode.getElement(), kse.getMessage(), kse.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(TransportException bioie) {
			reportError(currentNode.getElement(), bioie.getMessage(), bioie.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(CryptoException ioe) {
			reportError(currentNode.getElement(), ioe.getMessage(), ioe.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(XmlException ioe) {
			reportError(currentNode.getElement(), ioe.getMessage(), ioe.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(Exception ppe) {
			reportError(currentNode.getElement(), ppe.getMessage(), 2999);
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		}
		progressView.startTransfer(aSignature,
					   mainFrame.getProgress());
		return true;
	}

	/**
	 * Find the SignatureWrapper with a certain SignatureValue Id in a structured wrapper
	 * array.
	 *
	 * @param signatureWrappers	SignatureWrapper array.
	 * @param signatureValueId	signatureValueId to use in search.
	 * @return SignatureWrapper	return SignatureWrapper instance.
	 */
	private SignatureWrapper findWrapperById(
										  SignatureWrapper[] signatureWrappers,
												  String signatureValueId) {
		// Depth-first, pre-order: a wrapper is tested before its children, and the first match
		// ends the search. For a root with children A and B where A's child matches, A's child is
		// returned before B is looked at; null means no wrapper in the tree has the id.
		for(int i = 0; i < signatureWrappers.length; i++) {
			SignatureWrapper sw = signatureWrappers[i];
			if(sw.getSignatureValueId().equals(
				signatureValueId)) {
				return sw;
			}
			if(sw.getChilds() != null) {
				SignatureWrapper childResult = findWrapperById(
					sw.getChilds(), signatureValueId);
				if(childResult != null) {
					return childResult;
				}
			}
		}
		return null;
	}

	/**
	 * Load the signature referenced by an enveloped task and show its data.
	 *
	 * @param currentNode			node to be processed.
	 * @param referenceObject	the enveloped task description.
	 * @return boolean	process completion status.
	 */
	private boolean processReference(TaskNode currentNode,
											EnvelopedTask referenceObject) {
		try {
			URI referenceURIPr = null;
			byte[] packedData = null;
			String signatureValueId;
			SignatureWrapper[] signatures;
			// A reference URI gives the signature id as its fragment; an unsupported scheme is not
			// read but used directly as the data source, while inline content carries the id
			// separately.
			if(referenceObject.getSignatureSource().getReference() != null) {
				referenceURIPr =
					CryptoUtils.toUri(referenceObject.getSignatureSource().getReference().getUri());
				signatureValueId =
					referenceURIPr.getFragment();
				if(!CryptoUtils.isUnsupportedScheme(referenceURIPr)) {
					packedData =
						DataReader.readData(
							referenceURIPr, settings.getProxyProperties());
				}
				signatures =
					SignatureHelper.getSignature(
						referenceURIPr, false);
			} else {
				packedData =
					new PublicProvider().b64ToBin(
						referenceObject.getSignatureSource().getContent().getValue());
				signatureValueId =
					referenceObject.getSignatureSource().getContent().getSignatureValueId();
				signatures =
					SignatureHelper.getSignature(packedData);
			}
			if(referenceURIPr != null && CryptoUtils.isUnsupportedScheme(referenceURIPr)) {
				currentNode.setData(new DataContainer(
					new DataSource(referenceURIPr)));
			} else {
				currentNode.setData(new DataContainer(
					new DataSource(packedData)));
			}
			SignatureWrapper searchedWrapper =
				findWrapperById(signatures, signatureValueId);
			// A missing id fails with code 2031 and a message naming the id.
			if(searchedWrapper == null) {
				String processReferenceString =
					MessageFormat.format(
						MessageManagerLib.getMessage(texts[81]),
						signatureValueId);
				throw new CodedException(
					processReferenceString, 2031);
			}
			// the top-level signature holds the signed data
			SignatureWrapper wrapper = searchedWrapper;
			// The root of the wrapper tree holds the signed data, so the search climbs from the
			// matching wrapper to the top.
			while(wrapper.getParent() != null) {
				wrapper = wrapper.getParent();
			}
			// With data inside the root signature, the panel shows it and returns without the
			// later steps below.
			if(wrapper.isDataInside()) {
				DataContainer embeddedData = SignatureHelper.getSignatureStream(wrapper);
				resultPanel.showEntry(embeddedData, mainFrame.getProgress(), mainFrame);
				resultPanel.showSignature(wrapper);
				resultPanel.setSignatureValue(searchedWrapper.getSignatureValue());
				return true;
			}
			if(referenceObject.getSignatureSource().getReference() != null) {
				if(referenceObject.getData() != null) {
					if(referenceObject.getData().getReference() != null) {
						resultPanel.showEntry(
							new DataContainer(new DataSource(
								referenceObject.getData().getReference().getUri(),
								settings.getProxyProperties())),
							mainFrame.getProgress(),
							mainFrame);
					} else {
						byte[] resultData =
							new PublicProvider().b64ToBin(referenceObject.getData().getContent().getValue());
						resultPanel.showEntry(
							new DataContainer(new DataSource(resultData)),
							mainFrame.getProgress(),
							mainFrame);
					}
				} else {
					// the data file lies beside the signature file
					String signaturePath =
						referenceObject.getSignatureSource().getReference().getUri().toASCIIString();
					// With no explicit data, the data file is expected in the signature file's
					// parent directory under the name the root signature records.
					String dataPath =
						CryptoUtils.getParentDirectory(signaturePath) + wrapper.getDataFileName();
					resultPanel.showEntry(
						new DataContainer(new DataSource(new URI(dataPath),
							settings.getProxyProperties())),
						mainFrame.getProgress(),
						mainFrame);
				}
			} else if(referenceObject.getData() == null) {
				// An inline signature with no data only shows a message in the panel.
				resultPanel.showValue(MessageManagerLib.getMessage(texts[80]), mainFrame);
			} else if(referenceObject.getData().getReference() != null) {
				resultPanel.showEntry(
					new DataContainer(new DataSource(
						referenceObject.getData().getReference().getUri(),
						settings.getProxyProperties())),
					mainFrame.getProgress(),
					mainFrame);
			} else {
				byte[] resultData =
					new PublicProvider().b64ToBin(referenceObject.getData().getContent().getValue());
				resultPanel.showEntry(
					new DataContainer(new DataSource(resultData)),
					mainFrame.getProgress(),
					mainFrame);
			}
			mainFrame.setSigningEnabled(true);
			mainFrame.setControlsEnabled(true);
			resultPanel.showSignature(wrapper);
			resultPanel.setSignatureValue(searchedWrapper.getSignatureValue());
			return true;
		} catch(CodedException ess) {
			reportError(currentNode.getElement(), ess.getMessage(), ess.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(ProviderException ipci) {
			reportError(currentNode.getElement(), ipci.getMessage(), ipci.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(CoreException kse) {
			reportError(currentNode.getElement(), kse.getMessage(), kse.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(TransportException bioie) {
			reportError(currentNode.getElement(), bioie.getMessage(), bioie.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(CryptoException ioe) {
			reportError(currentNode.getElement(), ioe.getMessage(), ioe.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(XmlException ioe) {
			reportError(currentNode.getElement(), ioe.getMessage(), ioe.getCode());
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		} catch(Exception ppe) {
			reportError(currentNode.getElement(), ppe.getMessage(), 2999);
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		}
	}

	/**
	 * Loads the data of a time stamp task.
	 *
	 * @param currentNode		node to be processed.
	 * @param encapsulatedTimeStampObject		time stamp task description.
	 * @return boolean status (false if process stopped).
	 */
	public boolean fetchTimestampData(TaskNode currentNode,
											TimeStampTask encapsulatedTimeStampObject) {
		// Inline data is decoded and passed to the progress view as bytes without being stored as
		// node data; a URI source must exist when local, else code 2020, and is stored after its
		// transfer starts.
		if(encapsulatedTimeStampObject.getInput().getInputUri() == null) {
			byte[] packedData = null;
			try {
				packedData =
					new PublicProvider().b64ToBin(
						encapsulatedTimeStampObject.getInput().getData().getBase64());
			} catch(ProviderException ipci) {
				reportError(
					encapsulatedTimeStampObject, ipci.getMessage(),
					ipci.getCode());
				addEmptyChild(currentNode);
				currentNode.setProcessed(true);
				return false;
			}
			progressView.startBytesTask(packedData,
				mainFrame.getProgress());
			return true;
		}
		try {
			URI fetchedDataUri =
				CryptoUtils.toUri(encapsulatedTimeStampObject.getInput().getInputUri().getValue());
			DataContainer dataWrapper =
				new DataContainer(new DataSource(
					fetchedDataUri, settings.getProxyProperties()));
			// a local data file has to exist
			if(!dataWrapper.getHeader().isRemote()
				&& !CryptoUtils.fileExists(fetchedDataUri.getPath())) {
				String dataFilePath =
					MessageFormat.format(
						MessageManagerLib.getMessage(texts[38]),
						fetchedDataUri.getPath());
				reportError(
					encapsulatedTimeStampObject,
					dataFilePath,
					2020);
				addEmptyChild(currentNode);
				currentNode.setProcessed(true);
				return false;
			}
			progressView.startTransfer(dataWrapper,
				mainFrame.getProgress());
			currentNode.setData(dataWrapper);
			return true;
		} catch(URISyntaxException ppe) {
			reportError(
				encapsulatedTimeStampObject, ppe.getMessage(),
				2999);
			addEmptyChild(currentNode);
			currentNode.setProcessed(true);
			return false;
		}
	}

	/**
	 * Embedded certificate information resolving.
	 *
	 * @param overallResultZb	signature element.
	 * @param wrapper					signature wrapper.
	 * @throws ProviderException if any.
	 * @throws TransportException if any.
	 * @throws URISyntaxException if any.
	 * @throws InvalidBERException if the certificate cannot be decoded.
	 */
	public void resolveCertificateSubject(SignatureElement overallResultZb,
										  SignatureWrapper wrapper)
				throws ProviderException,
				TransportException,
				URISyntaxException,
				InvalidBERException {
		// Runs only when the wrapper has no subject yet and the element's key info holds a
		// certificate, given as base64 content or a reference URI. The DER bytes are decoded with
		// the JSS certificate template, and the subject is stored in RFC 2253 form.
		if(wrapper.getCertificateSubject() == null
				&& overallResultZb.getKeyInfo().getCertificate() != null) {
			byte[] packedCertificateRCS;
			if(overallResultZb.getKeyInfo().getCertificate().getReference() == null) {
				packedCertificateRCS =
					publicProvider.b64ToBin(
						overallResultZb.getKeyInfo().getCertificate().getContent().getValue());
			} else {
				packedCertificateRCS =
					DataReader.readData(
						overallResultZb.getKeyInfo().getCertificate().getReference().getUri(),
						settings.getProxyProperties());
			}
			Certificate certificate =
				(Certificate)ASN1Util.decode(
					Certificate.getTemplate(),
					packedCertificateRCS);
			if(certificate == null) {
				throw new InvalidBERException(MessageManagerLib.getMessage(texts[59]));
			}
			wrapper.setCertificateSubject(NameFormat.getRFC2253(certificate.getInfo().getSubject()));
		}
	}

	/**
	 * Initializing the panel showing the processing results.
	 *
	 * @param rootNode	the task node.
	 */
	private void initOutputPanels(TaskNode rootNode) {
		// The parameter shadows the rootNode field and is the task node. A fresh panel is created
		// on every call, so state from the previous node does not carry over.
		if(rootNode.isEnvelopedSigning()) {
			resultPanel =
				new SignaturePanel(mainFrame);
			mainFrame.setOutputPanel(resultPanel);
			return;
		}
		progressView = new ResultPanel(true, true, mainFrame);
		progressView.setListener(new ProgressViewListener(this));
		mainFrame.setOutputPanel(progressView);
	}

	/**
	 * Show progress of the current operation.
	 *
	 * @param operationType	operation type.
	 * @param hashValue			data being processed.
	 * @param progress			progress value.
	 */
	@Override
	public void updateProgress(String operationType,
											 DataContainer hashValue,
											 int progress) {
		// Repeated values are ignored: progress 40, 40, 55 redraws only for 40 and 55. Zero shows
		// a message instead of a transfer.
		if(progress == savedProgress) {
			return;
		}
		savedProgress = progress;
		if(progress == 0) {
			progressView.showMessage(
				pl.com.galmelix.crypto.library.gui.texts.MessageManager
					.getMessage(texts[39]));
			return;
		}
		progressView.startTransfer(hashValue,
			progress);
	}

	/**
	 * Shows the input and output of a data signing node, or the signature
	 * of any other node.
	 *
	 * @param nodeToBeProcessed	node to show.
	 */
	public void showNodeDetails(TaskNode nodeToBeProcessed) {
		// Non-data-signing nodes show their signature; inline data clears the input text, and
		// otherwise the input and output files are read as text into the frame.
		if(!nodeToBeProcessed.isDataSigning()) {
			mainFrame.showSignature(nodeToBeProcessed.getSignatureWrapper());
			return;
		}
		if(nodeToBeProcessed.getDataTask().getInput().getData() != null) {
			mainFrame.setInputText("");
			return;
		}
		try {
			String dataText =
				FileUtils.readText(nodeToBeProcessed.getDataTask().getInput().getInputUri().getValue());
			if(dataText.startsWith("")) {
				dataText = dataText.substring(1, dataText.length());
			}
			mainFrame.setInputText(dataText);
			// Without an output URI a fixed text from texts is shown instead of file contents.
			if(nodeToBeProcessed.getDataTask().getOutput().getUri() == null) {
				mainFrame.setOutputText(texts[25]);
				return;
			}
			String outputText =
				FileUtils.readText(nodeToBeProcessed.getDataTask().getOutput().getUri().getValue());
			if(outputText.startsWith("")) {
				outputText = outputText.substring(1, outputText.length());
			}
			mainFrame.setOutputText(outputText);
		} catch(Exception ioe) {
			ioe.printStackTrace();
			mainFrame.setInputText(texts[24]);
		}
	}

	/**
	 * Package-private static accessors let helper classes in this package reach private state and
	 * methods without widening their visibility.
	 */
	static TaskNode selectedNodeOf(SigningProcessor processor) {
		return processor.selectedNode;
	}

	static boolean checkAllDone(SigningProcessor processor) {
		return processor.isAllDone();
	}

	static void setVerificationFailed(SigningProcessor processor, boolean verificationFailed) {
		processor.verificationFailed = verificationFailed;
	}

	static void refreshUiOf(SigningProcessor processor) {
		processor.refreshUi();
	}

	static void updateNodeStatusOf(SigningProcessor processor, TaskNode selectedNode) {
		processor.updateNodeStatus(selectedNode);
	}

	/**
	 * Arrays of length zero or at least two come back unchanged; only a one-character array has
	 * that character XORed with 11.
	 */
	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		int length;
		do {
			length = chars.length;
			if(length >= 2 || length == 0) {
				return chars;
			}
		} while(length == 0);
		chars[0] ^= 11;
		return chars;
	}

	/**
	 * XORs each character in place with a value chosen by its index modulo 5, cycling 46, 51, 79,
	 * 85, 11; index 7 gives 7 % 5 = 2 and so 79. The result is interned, so equal strings share
	 * one instance.
	 */
	private static String decodeText(char[] chars) {
		int length = chars.length;
		int i = 0;
		while(i < length) {
			int val;
			switch(i % 5) {
				case 0:
					val = 46;
					break;
				case 1:
					val = 51;
					break;
				case 2:
					val = 79;
					break;
				case 3:
					val = 85;
					break;
				default:
					val = 11;
					break;
			}
			chars[i] ^= val;
			i++;
		}
		return new String(chars).intern();
	}
}
