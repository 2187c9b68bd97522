/*
 * Holds one encryption job: a list of source and target pairs, the algorithm (AES unless set), a
 * compression flag and a certificate list. Before running, beforeRun swaps each directory entry
 * for the plain files directly inside it, so later steps see only files. After running, afterRun
 * sets the task status from the object statuses. clearStatus resets the task and every object to
 * their initial states so the same task can run again. getStatistics counts the objects per
 * status.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.tasks.encryption.EncryptionTaskHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * Klasa zadania szyfrowania.
 */
public class EncryptionTask extends AbstractTask {
	/**
	 * Loaded once when the class loads and shared by every task instance; getIcon returns this
	 * same object.
	 */
	private static final ImageIcon ICON_TASK = ResourceManager.getImage("pl/com/galmelix/szafir/resources/images/tasks/icon-task-type-encrypt16.png"); //NON-NLS

	/** Algorytm szyfrowania */
	private EncryptionType algorithm = EncryptionType.AES;
	/** Parametr określający czy przed zaszyfrowaniem pliki będą kompresowane */
	private boolean compression = false;
	/** Lista obiektów do szyfrowania */
	private ArrayList<EncryptionTaskObject> objectList = new ArrayList<EncryptionTaskObject>();
	/** Lista certyfikatów */
	private ArrayList<CertificateInfoWrapper> certificateList = null;

	@Override
	public String getName() {
		return ResourceManager.getString(EncryptionTask.class, "name"); //NON-NLS
	}

	@Override
	public Icon getIcon() {
		return EncryptionTask.ICON_TASK;
	}

	public int getObjectCount() {
		return objectList.size();
	}

	public void addObject(EncryptionTaskObject object) {
		objectList.add(object);
	}

	public EncryptionTaskObject getObject(int index) {
		return objectList.get(index);
	}

	public EncryptionTaskObject[] getObjectArray() {
		return objectList.toArray(new EncryptionTaskObject[objectList.size()]);
	}

	public void removeAllObjects() {
		objectList.clear();
	}
	
	public void removeObject(int index) {
		objectList.remove(index);
	}
	
	public EncryptionType getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(EncryptionType algorithm) {
		this.algorithm = algorithm;
	}

	public boolean isCompression() {
		return compression;
	}

	public void setCompression(boolean compression) {
		this.compression = compression;
	}

	public ArrayList<CertificateInfoWrapper> getCertificateList() {
		return certificateList;
	}

	public void setCertificateList(ArrayList<CertificateInfoWrapper> certificateList) {
		this.certificateList = certificateList;
	}

	@Override
	public boolean isCompleteData() {
		// The task counts as complete once it holds at least one object; the algorithm and
		// certificate list are not checked here.
		if (objectList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean beforeRun(CertificateInfoWrapperFactory factory) throws Exception {
		boolean result = false;
		// First pass only detects whether any directory is present, and stops at the first one
		// found.
		for (int i = 0; (!result) && (i < this.getObjectCount()); i++) {
			EncryptionTaskObject object = this.getObject(i);

			if (object.getSource().isDirectory()) {
				result = true;
			}
		}
		
		// The second pass runs only when a directory was found and keeps the original order, e.g.
		// [a.txt, dir{b, c, sub/}] becomes [a.txt, b, c]; the directory entry itself is dropped.
		// The true result tells the caller that the list was rebuilt.
		if (result) {
			ArrayList<EncryptionTaskObject> newObjectList = new ArrayList<EncryptionTaskObject>();
			for (int i = 0; i < this.getObjectCount(); i++) {
				EncryptionTaskObject object = this.getObject(i);
				
				if (object.getSource().isDirectory()) {
					File dir = object.getSource().toFile();
					// Expands a directory one level: plain files in it become new objects and
					// subdirectories are skipped. listFiles returns null if the directory cannot
					// be read, and then the directory adds no objects.
					File[] fileList = dir.listFiles();
					for (int q = 0; fileList != null && q < fileList.length; q++) {
						if (!fileList[q].isDirectory()) {
							ResourceIdentifier source = ResourceIdentifier.toResource(fileList[q]);
							// Each new target comes from the file, the current compression flag
							// and the active profile's encryption settings, so setCompression must
							// be called before beforeRun to affect these targets.
							ResourceIdentifier target = AssistantHelper.getTargetForEncrypt(source, compression,
									ConfigManager.getInstance().getActiveProfile().getEncryptionProperties());
							EncryptionTaskObject newObject = new EncryptionTaskObject(source, target);
							newObjectList.add(newObject);
						}
					}
				} else {
					newObjectList.add(object);
				}
			}
		
			// Swaps in the whole new list; arrays returned earlier by getObjectArray are separate
			// copies and still hold the old objects.
			this.objectList = newObjectList;
		}
		
		return result;
	}

	@Override
	public void afterRun(CertificateInfoWrapperFactory factory) {
		// An interrupted task keeps its status. Otherwise a single object in ERROR marks the task
		// as incorrect, e.g. statuses [OK, ERROR, OK] give EXECUTE_INCORRECTLY; an empty list
		// gives EXECUTE_CORRECTLY.
		if (!TaskStatus.EXECUTE_INTERRUPTED.equals(getStatus())) {
			boolean error = false;
			for (int i = 0; (!error) && (i < this.getObjectCount()); i++) {
				if (this.getObject(i).getStatus().equals(EncryptionTOStatus.ERROR)) {
					error = true;
				}
			}

			if (error) {
				setStatus(TaskStatus.EXECUTE_INCORRECTLY);
			} else {
				setStatus(TaskStatus.EXECUTE_CORRECTLY);
			}
		}
	}
	
	@Override
	public void clearStatus() {
		setStatus(TaskStatus.READY);
		for (int i = 0; i < this.getObjectCount(); i++) {
			// Each object gets NONE together with the matching description text, so the status and
			// its description stay in step.
			this.getObject(i).setStatus(EncryptionTOStatus.NONE, EncryptionTaskHelper.getStatusDescription(EncryptionTOStatus.NONE));
		}
	}
	
	@Override
	public void updateStatus() {
		throw new UnsupportedOperationException("Not supported yet."); //TODO
	}
	
	@Override
	public DefaultMutableTreeNode toTreeNode() {
		throw new UnsupportedOperationException("Not supported yet."); //TODO
	}
	
	@Override
	public AbstractTask toTaskDefinition() {
		throw new UnsupportedOperationException("Not supported yet."); //TODO
	}

	@Override
	public TaskObjectStatistics getStatistics() {
		TaskObjectStatistics result = new TaskObjectStatistics();

		// Each object's status is counted once through inc; an empty list returns fresh, untouched
		// statistics.
		for (int i = 0; i < objectList.size(); i++) {
			EncryptionTaskObject taskObject = objectList.get(i);
			result.inc(taskObject.getStatus());
		}
		return result;
	}

	@Override
	public ArrayList<EArchiwumFile> getEArchiwumFileList() {
		throw new UnsupportedOperationException("Not supported yet.");
	}	
}
