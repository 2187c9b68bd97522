/*
 * Turns a parsed Command into a signing, verification, encryption or decryption task, fills it
 * with one task object per named file, and hands it to the TaskManager singleton through
 * addTaskAndRun. Only one branch of run applies, since a Command sets exactly one flag. Per-file
 * objects take their target paths and settings from the active configuration profile. Verification
 * tasks also get their signature trees read before queuing. CommandThread schedules run on the AWT
 * event queue.
 */
package pl.com.galmelix.szafir.commandline;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.SignatureProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.DecryptionTOStatus;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.DecryptionTaskObject;
import pl.com.galmelix.szafir.tasks.EncryptionTOStatus;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.EncryptionTaskObject;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.tasks.decryption.DecryptionTaskHelper;
import pl.com.galmelix.szafir.ui.tasks.encryption.EncryptionTaskHelper;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskHelper;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileTypeResolverHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;

public class CommandTaskRunner implements Runnable {

	private static final Logger logger = Logger
			.getLogger(CommandTaskRunner.class.getName());

	private Command cmd = null;

	public CommandTaskRunner(Command cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run() {
		// The signing task starts from the active profile's task template. A plain PKCS7 format is
		// switched to PKCS7_T when the template asks for a timestamp.
		if (cmd.isSigning()) {
			SignatureTask task = new SignatureTask(ConfigManager.getInstance()
					.getActiveProfile().getSignatureProperties()
					.getSignatureTaskTemplate());
			if (task.getFormat() == SignatureType.PKCS7) {
				if (task.isTimestamp()) {
					task.setFormat(SignatureType.PKCS7_T);
				}
			}
			// Keeps only the last rejection message. Files rejected by the format checks below are
			// left out of the task rather than stopping the loop.
			String errorMsg = null;
			File[] fileList = cmd.getFileList();
			for (int i = 0; i < fileList.length; i++) {
				File f = fileList[i];
				// PAdES signing accepts only files the resolver reports as document.pdf; other
				// files only set the error message.
				if (task.getFormat().isPADES()) {
					String fileType = FileTypeResolverHelper.getFileType(f);
					if ("document.pdf".equals(fileType)) {
						addObject(task, f);
					} else {
						errorMsg = ResourceManager.getString(
								CommandTaskRunner.class, "PAdES.errorMsg");
					}
				} else if (task.getFormat().isXAdES()
						&& task.isEnvelopedSignature()) {
					String fileType = FileTypeResolverHelper.getFileType(f);
					// Enveloped XAdES accepts any type starting with document.xml, so types that
					// extend that prefix also pass. The null check keeps startsWith from failing
					// on an unresolved type.
					if ((fileType != null) && fileType.startsWith("document.xml")) {
						addObject(task, f);
					} else {
						errorMsg = ResourceManager.getString(
								CommandTaskRunner.class,
								"XAdES-Enveloped.errorMsg");
					}
				} else {
					addObject(task, f);
				}
			}
			// When the task reports complete data it is queued and no dialog appears, even if some
			// files were rejected. Otherwise nothing is queued and the last rejection message, if
			// any, is shown.
			if (task.isCompleteData()) {
				addTaskToTaskList(task);
				return;
			}
			if (errorMsg != null) {
				BasicDialogFactory.showMessageDialog(errorMsg);
			}
			return;
		}
		if (cmd.isVerifying()) {
			VerificationTask task = new VerificationTask();
			File[] fileList = cmd.getFileList();
			for (int i = 0; i < fileList.length; i++) {
				addObject(task, fileList[i]);
			}
			// Signatures must be read after all objects are added, because readSignatures walks
			// the task's object array.
			readSignatures(task);
			addTaskToTaskList(task);
			return;
		}
		if (cmd.isEncrypt()) {
			EncryptionTask task = new EncryptionTask();
			File[] fileList = cmd.getFileList();
			for (int i = 0; i < fileList.length; i++) {
				addObject(task, fileList[i]);
			}
			addTaskToTaskList(task);
			return;
		}
		if (cmd.isDecrypt()) {
			DecryptionTask task = new DecryptionTask();
			File[] fileList = cmd.getFileList();
			for (int i = 0; i < fileList.length; i++) {
				addObject(task, fileList[i]);
			}
			addTaskToTaskList(task);
			return;
		}
	}

	/**
	 * Builds a signing object whose target path depends on the format, counter, multiple,
	 * XAdES-extension and enveloped settings plus the active profile. A hashing failure leaves the
	 * hash null instead of dropping the file, and the object starts in status NONE.
	 */
	private void addObject(SignatureTask task, File file) {
		ResourceIdentifier source = ResourceIdentifier.toResource(file);
		SignatureProperties signatureProperties = ConfigManager.getInstance()
				.getActiveProfile().getSignatureProperties();
		ResourceIdentifier target = AssistantHelper.getTarget(source, task
				.getFormat(), task.isCounterSignature(), task
				.isMultipleSignature(), task.isAddingXAdESExtension(), task
				.isEnvelopedSignature(), signatureProperties);
		byte[] hash;
		try {
			hash = CryptoHelper.getHash(file);
		} catch (Exception ex) {
			hash = null;
		}
		SignatureTaskObject taskObject = new SignatureTaskObject(source,
				target, hash);
		taskObject.setStatus(SignatureTOStatus.NONE, SignatureTaskHelper
				.getStatusDescription(SignatureTOStatus.NONE));
		task.addObject(taskObject);
	}

	/**
	 * Verification objects need no target, only the resource and its hash, which is null when
	 * hashing fails.
	 */
	private void addObject(VerificationTask task, File file) {
		ResourceIdentifier object = ResourceIdentifier.toResource(file);
		byte[] hash;
		try {
			hash = CryptoHelper.getHash(file);
		} catch (Exception ex) {
			hash = null;
		}
		VerificationTaskObject taskObject = new VerificationTaskObject(object,
				hash);
		task.addObject(taskObject);
	}

	/**
	 * The encryption target comes from the active profile's encryption properties, with false
	 * passed as the second argument. The object starts in status NONE.
	 */
	private void addObject(EncryptionTask task, File file) {
		ResourceIdentifier source = ResourceIdentifier.toResource(file);
		ResourceIdentifier target = AssistantHelper.getTargetForEncrypt(source,
				false, ConfigManager.getInstance().getActiveProfile()
						.getEncryptionProperties());
		EncryptionTaskObject taskObject = new EncryptionTaskObject(source,
				target);
		taskObject.setStatus(EncryptionTOStatus.NONE, EncryptionTaskHelper
				.getStatusDescription(EncryptionTOStatus.NONE));
		task.addObject(taskObject);
	}

	/**
	 * The decryption target is derived from the source alone.
	 */
	private void addObject(DecryptionTask task, File file) {
		ResourceIdentifier source = ResourceIdentifier.toResource(file);
		ResourceIdentifier target = AssistantHelper.getTargetForDecrypt(source);
		DecryptionTaskObject taskObject = new DecryptionTaskObject(source,
				target);
		taskObject.setStatus(DecryptionTOStatus.NONE, DecryptionTaskHelper
				.getStatusDescription(DecryptionTOStatus.NONE));
		task.addObject(taskObject);
	}

	/**
	 * For each object, reads its signature tree from the file URI and converts it using the task
	 * settings and a certificate factory keyed by the task UID. It then sets every node to status
	 * NONE and attaches the tree to the object.
	 */
	private void readSignatures(VerificationTask task) {
		VerificationTaskObject[] objectList = task.getObjectArray();
		for (int i = 0; i < objectList.length; i++) {
			VerificationTaskObject taskObject = objectList[i];
			try {
				SignatureWrapper[] signatureTree = SignatureHelperAdapter
						.getSignatureTree(taskObject.getObject().toURI());
				VerificationTaskObjectSignature[] objectSignatureTree = VerificationTaskObjectSignature
						.toVerificationTOSTree(
								taskObject,
								signatureTree,
								task.getSettings(),
								TaskManager.getInstance().getCerificateFactory(
										task.getUID()));
				for (int q = 0; q < objectSignatureTree.length; q++) {
					VerificationTaskObjectSignature objectSignature = objectSignatureTree[q];
					// Timestamp nodes get the timestamp description. Other nodes get a description
					// that depends on whether the signing certificate is used as a seal.
					if (objectSignature.getSignature().getSignatureType() != SignatureType.TIMESTAMP_P7) {
						objectSignature
								.setStatus(
										VerificationTOSStatus.NONE,
										VerificationTaskHelper
												.getStatusDescription(
														VerificationTOSStatus.NONE,
														objectSignature
																.getSigningCertificate()
																.getCertUsage() == CertificateUsage.SEAL));
					} else {
						objectSignature.setStatus(VerificationTOSStatus.NONE,
								VerificationTaskHelper
										.getStatusDescriptionForTS(
												VerificationTOSStatus.NONE,
												null));
					}
				}
				taskObject.addObjectSignature(objectSignatureTree);
			} catch (OutOfMemoryError ex) {
				System.gc();
				String log = MessageFormat.format(ResourceManager.getLogMessage(
						CommandThread.class, "msg"), taskObject.getObject()
						.toURI().toString());
				logger.log(Level.SEVERE, log, ex);
			} catch (Throwable ex) {
				String log = MessageFormat.format(ResourceManager.getLogMessage(
						CommandThread.class, "msg"), taskObject.getObject()
						.toURI().toString());
				logger.log(Level.SEVERE, log, ex);
			}
		}
	}

	private void addTaskToTaskList(AbstractTask task) {
		TaskManager taskManager = TaskManager.getInstance();
		taskManager.addTaskAndRun(task);

	}

}
