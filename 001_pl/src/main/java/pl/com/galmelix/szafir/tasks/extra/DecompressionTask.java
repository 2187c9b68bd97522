/*
 * Holds an ordered list of decompression objects, each pairing a source with a target. Before a
 * run, beforeRun replaces each object whose source is a directory with one selected object per
 * non-directory entry directly inside it; each new target comes from
 * AssistantHelper.getTargetForDecrypt. After the run, afterRun derives the task status from the
 * object statuses unless the run was interrupted. clearStatus resets the task and every object so
 * the list can run again, and getStatistics counts the objects by status.
 */
package pl.com.galmelix.szafir.tasks.extra;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.TaskObjectStatistics;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.tasks.decompression.DecompressionTaskHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class DecompressionTask extends AbstractTask {

    /**
     * Loaded once at class initialization and shared by every task.
     */
    private static final ImageIcon ICON_TASK =
            ResourceManager.getImage("pl/com/galmelix/szafir/resources/images/tasks/icon-task-type-decrypt16.png");
    /**
     * Kept in insertion order. Indexes given to getObject and removeObject refer to this order,
     * which changes when beforeRun expands directories.
     */
    private ArrayList<DecompressionTaskObject> objectList = new ArrayList<>();

    @Override
    public String getName() {
        return ResourceManager.getString(DecompressionTask.class, "name");
    }

    @Override
    public Icon getIcon() {
        return ICON_TASK;
    }

    public int getObjectCount() {
        return objectList.size();
    }

    public void addObject(DecompressionTaskObject object) {
        objectList.add(object);
    }

    public DecompressionTaskObject getObject(int index) {
        return objectList.get(index);
    }

    /**
     * Returns a new array, so later adds or removals do not change it.
     */
    public DecompressionTaskObject[] getObjectArray() {
        return objectList.toArray(new DecompressionTaskObject[objectList.size()]);
    }

    public void removeAllObjects() {
        objectList.clear();
    }

    public void removeObject(int index) {
        objectList.remove(index);
    }

    @Override
    public boolean isCompleteData() {
        if (objectList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean beforeRun(CertificateInfoWrapperFactory factory) throws Exception {
        // Serves as both the return value and the signal to expand. The first pass stops at the
        // first directory source it finds.
        boolean result = false;

        for (int i = 0; result == false && i < getObjectCount(); i++) {
            DecompressionTaskObject object = getObject(i);
            if (object.getSource().isDirectory()) {
                result = true;
            }
        }

        // if true then deploy objectList
        if (result) {
            // The second pass keeps the original order: non-directory objects are copied as they
            // are, and each directory's files take that directory's place.
            ArrayList<DecompressionTaskObject> newObjectList = new ArrayList<>();
            for (int i = 0; i < getObjectCount(); i++) {
                DecompressionTaskObject object = getObject(i);
                if (object.getSource().isDirectory()) {
                    // source
                    File dir = object.getSource().toFile();
                    // listFiles returns null if the directory cannot be read, and then the
                    // directory adds no objects.
                    File[] fileList = dir.listFiles();

                    // files
                    for (int fileIndex = 0; fileList != null && fileIndex < fileList.length; fileIndex++) {
                        // Only entries directly inside the directory are taken; subdirectories are
                        // skipped, not searched.
                        if (!fileList[fileIndex].isDirectory()) {
                            ResourceIdentifier source = ResourceIdentifier.toResource(fileList[fileIndex]);
                            ResourceIdentifier target = AssistantHelper.getTargetForDecrypt(source);

                            // New objects are always selected. The directory's own object, with
                            // its target and selection, is dropped.
                            DecompressionTaskObject newObject = new DecompressionTaskObject(source, target, true);
                            newObjectList.add(newObject);
                        }
                    }
                } else {
                    newObjectList.add(object);
                }
            }
            // Replaced only when a directory was found; otherwise the list is untouched and false
            // is returned. Example: [dir containing a, b and sub/, file c] becomes [a, b, c] in
            // some order from listFiles for a and b, with c last, and true is returned.
            objectList = newObjectList;
        }
        return result;
    }

    @Override
    public void afterRun(CertificateInfoWrapperFactory factory) {
        // An interrupted run keeps the status it already has.
        if (!TaskStatus.EXECUTE_INTERRUPTED.equals(getStatus())) {
            boolean error = false;
            // Stops at the first ERROR. NONE and SKIP do not count, so a run where every object
            // was skipped ends as EXECUTE_CORRECTLY.
            for (int i = 0; error == false && i < getObjectCount(); i++) {
                if (getObject(i).getStatus().equals(DecompressionTOStatus.ERROR)) {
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

        for (int i = 0; i < getObjectCount(); i++) {
            // Each object returns to NONE with the matching description from
            // DecompressionTaskHelper, as at creation time, ready for another run.
            getObject(i).setStatus(DecompressionTOStatus.NONE,
                    DecompressionTaskHelper.getStatusDescription(DecompressionTOStatus.NONE));
        }
    }

    @Override
    public void updateStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DefaultMutableTreeNode toTreeNode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AbstractTask toTaskDefinition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TaskObjectStatistics getStatistics() {
        TaskObjectStatistics result = new TaskObjectStatistics();
        // Makes one inc call per object, so the counts add up to getObjectCount().
        for (int i = 0; i < objectList.size(); i++) {
            DecompressionTaskObject taskObject = objectList.get(i);
            result.inc(taskObject.getStatus());
        }

        return result;
    }

    @Override
    public ArrayList<EArchiwumFile> getEArchiwumFileList() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
