/*
 * Decryption task holding an ordered list of source/target pairs, one per file to decrypt. Before
 * a run, beforeRun expands directory sources into one object per contained file, and during the
 * run each object receives its own status. afterRun then folds those statuses into the task
 * status, and clearStatus resets both levels for another run. getStatistics counts object
 * statuses, and toDecompressionTask builds a follow-up task for targets in which CommonUtils finds
 * a zip entry name.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTaskObject;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.tasks.decryption.DecryptionTaskHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class DecryptionTask extends AbstractTask {

    /**
     * Loaded once for the class. ResourceManager.getImage returns null when the image is not on
     * the classpath, and getIcon then returns null.
     */
    private static final ImageIcon ICON_TASK =
            ResourceManager.getImage(AbstractTask.ICON_PATH + "icon-task-type-decrypt16.png");

    private ArrayList<DecryptionTaskObject> objectList =
            new ArrayList<DecryptionTaskObject>();

    private boolean szafirCompression = false;

    public String getName() {
        return ResourceManager.getString(DecryptionTask.class, "name");
    }

    public Icon getIcon() {
        return ICON_TASK;
    }

    public int getObjectCount() {
        return objectList.size();
    }

    public void addObject(DecryptionTaskObject object) {
        objectList.add(object);
    }

    public DecryptionTaskObject getObject(int index) {
        return objectList.get(index);
    }

    /**
     * Returns a new array, so callers can iterate over it or sort it without changing the task's
     * list.
     */
    public DecryptionTaskObject[] getObjectArray() {
		return objectList.toArray(new DecryptionTaskObject[objectList.size()]);
    }

    public void removeAllObjects() {
        objectList.clear();
    }

    public void removeObject(int index) {
        objectList.remove(index);
    }

    /**
     * A directory source counts as one object here, because it is expanded only in beforeRun.
     */
    public boolean isCompleteData() {
        if (objectList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSzafirCompression() {
        return szafirCompression;
    }

    public void setSzafirCompression(boolean szafirCompression) {
        this.szafirCompression = szafirCompression;
    }

    /**
     * Returns true only when at least one source was a directory and the list was rebuilt. With no
     * directory it returns false and leaves the list as it is. The first loop stops at the first
     * directory it finds.
     */
    public boolean beforeRun(CertificateInfoWrapperFactory factory) throws Exception {
        boolean result = false;
        for (int i = 0; !result && (i < getObjectCount()); i++) {
            DecryptionTaskObject object = getObject(i);
            if (object.getSource().isDirectory()) {
                result = true;
            }
        }

        if (result) {
            // Order is kept: non-directory objects stay in place, and each directory is replaced
            // in its position by its files. For example, [a.enc, dir holding x and y] becomes
            // [a.enc, x, y], with targets from AssistantHelper.getTargetForDecrypt. Files within
            // one directory follow the order of File.listFiles, which is not guaranteed, and the
            // new objects start with status NONE.
            ArrayList newObjectList = new ArrayList();
            for (int i = 0; i < getObjectCount(); i++) {
                DecryptionTaskObject object = getObject(i);
                if (object.getSource().isDirectory()) {
                    File dir = object.getSource().toFile();
                    // listFiles returns null when the directory cannot be read, and then the
                    // directory adds no objects. Only direct files are taken; subdirectories are
                    // skipped, not walked.
                    File[] fileList = dir.listFiles();
                    for (int q = 0; fileList != null && q < fileList.length; q++) {
                        if (!fileList[q].isDirectory()) {
                            ResourceIdentifier source = ResourceIdentifier.toResource(fileList[q]);
                            ResourceIdentifier target = AssistantHelper.getTargetForDecrypt(source);
                            DecryptionTaskObject newObject = new DecryptionTaskObject(source, target);
                            newObjectList.add(newObject);
                        }
                    }
                } else {
                    newObjectList.add(object);
                }
            }
            objectList = newObjectList;
        }
        return result;
    }

    public void afterRun(CertificateInfoWrapperFactory factory) {
        // An interrupted run keeps its status. Otherwise a single ERROR object makes the task
        // EXECUTE_INCORRECTLY, while SKIP and NONE objects, and an empty list, give
        // EXECUTE_CORRECTLY.
        if (!TaskStatus.EXECUTE_INTERRUPTED.equals(getStatus())) {
            boolean error = false;
            for (int i = 0; !error && (i < getObjectCount()); i++) {
                if (getObject(i).getStatus().equals(DecryptionTOStatus.ERROR)) {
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

    public void clearStatus() {
        setStatus(TaskStatus.READY);
        // Each object goes back to NONE with the helper's matching description, so results of an
        // earlier run are not carried into the next one.
        for(int i = 0; i < getObjectCount(); i++) {
            getObject(i).setStatus(DecryptionTOStatus.NONE,
                    DecryptionTaskHelper.getStatusDescription(DecryptionTOStatus.NONE));
        }
    }

    public void updateStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DefaultMutableTreeNode toTreeNode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public AbstractTask toTaskDefinition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TaskObjectStatistics getStatistics() {
        // Passes each object's status to inc exactly once, so the counts cover the list as it
        // stands, including any files added by directory expansion.
        TaskObjectStatistics result = new TaskObjectStatistics();
        for(int i = 0; i < objectList.size(); i++) {
            DecryptionTaskObject taskObject = objectList.get(i);
            result.inc(taskObject.getStatus());
        }
        return result;
    }

    @Override
    public ArrayList<EArchiwumFile> getEArchiwumFileList() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DecompressionTask toDecompressionTask() {
        DecompressionTask result = new DecompressionTask();
        // The decrypted target becomes the source of a decompression object. A clone of it,
        // renamed through setName to the entry name read from the file, becomes the target. For
        // example, a target report.bin whose entry is report.xml yields the pair report.bin to
        // report.xml.
        for(int i = 0; i < getObjectCount(); i++) {
            // Errors are caught per object: a target that fails is logged at WARNING and skipped
            // while the rest are still converted. A null entry name also skips the object.
            try {
                DecryptionTaskObject decryptionTaskObject = getObject(i);
                ResourceIdentifier zipFile = decryptionTaskObject.getTarget();
                String zipEntryName = CommonUtils.getKirZipEntryName(zipFile.toFile());
                if(zipEntryName != null) {
                    ResourceIdentifier source = zipFile;
                    ResourceIdentifier target = (ResourceIdentifier) source.clone();
                    target.setName(zipEntryName);
                    result.addObject(new DecompressionTaskObject(source, target));
                }
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ex);
            }
        }
        return result;
    }
    
}
