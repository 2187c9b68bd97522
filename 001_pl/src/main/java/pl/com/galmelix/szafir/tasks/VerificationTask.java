/*
 * Holds one verification job: a list of task objects, each a resource with a tree of signatures,
 * plus a data type and verification settings. setSettings with its update flag pushes the chosen
 * time source and target signature type into every signature of every object. Before a run,
 * beforeRun expands directory entries into the signed files directly inside them; after a run,
 * afterRun turns the statuses of the selected signatures into the task status. The remaining
 * methods aggregate over each object's flattened signature list, copy the task into a fresh
 * definition set to READY, or pick objects for e-archive export.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.MetricsHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;

public class VerificationTask extends AbstractTask {
    /**
     * Loaded once when the class loads and shared by every instance.
     */
    private static final ImageIcon ICON_TASK = ResourceManager.getImage("pl/com/galmelix/szafir/resources/images/tasks/icon-task-type-verification16.png");

    //-------------------------------------------------------------------------
    private DataType dataType = DataType.FILES;
    /**
     * Raw list whose entries are cast to VerificationTaskObject on every read, so only such
     * objects may be put in it; beforeRun may swap it for a new list.
     */
    private List objectList = new ArrayList();
    private VerificationSettings settings = new VerificationSettings();

    //-------------------------------------------------------------------------
    @Override
    public String getName() {
        return ResourceManager.getString(VerificationTask.class, "name");
    }

    @Override
    public ImageIcon getIcon() {
        return ICON_TASK;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getObjectCount() {
        return objectList.size();
    }

    public void addObject(VerificationTaskObject object) {
        objectList.add(object);
    }

    public VerificationTaskObject getObject(int index) {
        // An index outside 0..getObjectCount()-1 throws IndexOutOfBoundsException from the list.
        return (VerificationTaskObject)this.objectList.get(index);
    }

    public VerificationTaskObject[] getObjectArray() {
        // The array is sized to the list, so toArray fills and returns this same array.
        return (VerificationTaskObject[])objectList.toArray(new VerificationTaskObject[objectList.size()]);
    }

    public void removeAllObjects() {
        this.objectList.clear();
    }

    public VerificationTaskObject removeObject(int index) {
        return (VerificationTaskObject)objectList.remove(index);
    }

    public VerificationSettings getSettings() {
        return settings;
    }

    /**
     * Only stores the settings; unlike the two-argument overload it leaves the existing signatures
     * unchanged.
     */
    public void setSettings(VerificationSettings settings) {
        this.settings = settings;
    }

    public void setSettings(VerificationSettings settings, boolean updateObjectSignature) {
        this.settings = settings;

        // A null settings object is still stored, but nothing is propagated to the signatures.
        if ((settings == null) || (!updateObjectSignature)) return;

        for (int i = 0; i < getObjectCount(); i++) {
            VerificationTaskObject taskObject = getObject(i);
            // The unfiltered flattened list is used, so nested and unselected signatures are
            // updated too.
            VerificationTaskObjectSignature[] objectSignatureList = taskObject.getObjectSignatureList(false);

            if (objectSignatureList == null) continue;

            for (int q = 0; q < objectSignatureList.length; q++) {
                VerificationTaskObjectSignature objectSignature = objectSignatureList[q];
                SignatureWrapper signatureWrapper = objectSignature.getSignature();

                // The configured source is set first and may be overridden just below when the
                // signature lacks the matching time.
                objectSignature.setTimeSource(settings.getTimeSource());
                objectSignature.setUserTime(settings.getUserTime());

                // Falls back to the alternative source when TIMESTAMP is chosen but the signature
                // has no timestamp or no timestamp time; SIGNING_TIME falls back the same way when
                // there is no signing time, and other sources are kept as set.
                if (settings.getTimeSource().equals(TimeSource.TIMESTAMP)) {
                    if ((signatureWrapper.getSignatureTimeStamp() == null) ||
                            (signatureWrapper.getSignatureTimeStamp().getTimeStampTime() == null)) {
                        objectSignature.setTimeSource(settings.getAlternativeTimeSource());
                    }
                } else if (settings.getTimeSource().equals(TimeSource.SIGNING_TIME)) {
                    if (signatureWrapper.getSigningTime() == null) {
                        objectSignature.setTimeSource(settings.getAlternativeTimeSource());
                    }
                }

                //==================================================================
                // PKCS #7 - bez znacznika czasu
                // PKCS #7 - ze znacznikiem czasu
                // XAdES-BES/T/C/X/X-L || XAdES-A
                // S/MIME
                //==================================================================
                if (signatureWrapper.isPKCS7()) {
                    // PKCS #7 signatures become PKCS7_T when the settings ask for a timestamp,
                    // otherwise plain PKCS7.
                    objectSignature.setTargetSignatureType((settings.isPKCS7Timestamp()) ? SignatureType.PKCS7_T : SignatureType.PKCS7);
                } else if (signatureWrapper.isXAdES()) {
                    if (!signatureWrapper.isCounterSignature()) {
                        objectSignature.setTargetSignatureType(settings.getXAdESUpgrade());
                    } else {
                        // A countersignature is never targeted at XAdES-A; that choice is replaced
                        // by XAdES-BES, and any other upgrade level is passed through.
                        if (SignatureType.XAdES_A.equals(settings.getXAdESUpgrade())) {
                            objectSignature.setTargetSignatureType(SignatureType.XAdES_BES);
                        } else {
                            objectSignature.setTargetSignatureType(settings.getXAdESUpgrade());
                        }
                    }
                } else if (signatureWrapper.isSMIME()) {
                    objectSignature.setTargetSignatureType(SignatureType.SMIME);
                } else if (signatureWrapper.isPAdES()) {
                    objectSignature.setTargetSignatureType(SignatureType.PAdES);
                } else {
                    // Any other non-ASiC type throws here, leaving signatures earlier in the loop
                    // already updated and later ones untouched.
                    if (!signatureWrapper.getSignatureType().isASIC()) {
                        throw new RuntimeException("SignatureType is incorrect.");
                    }

                    // Both ASiC-S variants, CAdES and XAdES, get the same ASICS_XADES_BES target.
                    if (signatureWrapper.getSignatureType().isASICSCAdES()) {
                        objectSignature.setTargetSignatureType(SignatureType.ASICS_XADES_BES);
                    } else if (signatureWrapper.getSignatureType().isASICSXAdES()) {
                        objectSignature.setTargetSignatureType(SignatureType.ASICS_XADES_BES);
                    } else {
                        throw new RuntimeException("SignatureType is incorrect.");
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    public boolean beforeRun(CertificateInfoWrapperFactory factory) throws Exception {
        // The result is true only when at least one object is a directory; the first loop stops at
        // the first one found.
        boolean result = false;

        for (int i = 0; (!result) && (i < getObjectCount()); i++) {
            VerificationTaskObject object = getObject(i);

            if (object.getObject().isDirectory()) {
                result = true;
            }
        }

        if (result) {
            // The second pass builds a new list in the old order: file objects are kept as they
            // are, and each directory is replaced by its direct non-directory children, without
            // descending into subdirectories.
            ArrayList newObjectList = new ArrayList();
            for (int i = 0; i < getObjectCount(); i++) {
                VerificationTaskObject object = getObject(i);

                if (object.getObject().isDirectory()) {
                    java.io.File dir = object.getObject().toFile();
                    // listFiles returns null when the directory cannot be read, and such a
                    // directory is skipped.
                    java.io.File[] fileList = dir.listFiles();
                    if (fileList == null) continue;
                    for (int q = 0; q < fileList.length; q++) {
                        if (!fileList[q].isDirectory()) {
                            java.io.File f = fileList[q];

                            ResourceIdentifier ri = ResourceIdentifier.toResource(f);
                            // The file's hash is computed here and stored in the new task object.
                            byte[] hash = CryptoHelper.getHash(f);

                            VerificationTaskObject newObject = new VerificationTaskObject(ri, hash);
                            try {
                                SignatureWrapper[] signatureTree = SignatureHelperAdapter.getSignatureTree(newObject.getObject().toURI());

                                // Files with no signature tree are dropped from the new list.
                                if ((signatureTree == null) || (signatureTree.length <= 0)) {
                                    continue;
                                }

                                // The settings are passed in, so each new signature is built with
                                // the current verification settings.
                                VerificationTaskObjectSignature[] objectSignatureTree = VerificationTaskObjectSignature.toVerificationTOSTree(
                                        newObject,
                                        signatureTree,
                                        getSettings(),
                                        factory);

                                newObject.addObjectSignature(objectSignatureTree);
                            } catch (Throwable th) {
                                // Any failure while reading or converting the signatures drops
                                // this file without reporting it.
                                newObject = null;
                            }

                            if (newObject == null) {
                                continue;
                            }


                            newObjectList.add(newObject);
                        }
                    }
                } else {
                    newObjectList.add(object);
                }
            }

            // If expansion yields no files at all, for example only empty directories, the old
            // list with its directory entries stays in place.
            if (newObjectList.size() > 0) {
                objectList = newObjectList;
            }
        }

        return result;
    }

    public void afterRun(CertificateInfoWrapperFactory factory) {
        // An interrupted run keeps its status; otherwise the status is set from the signature
        // results.
        if (!TaskStatus.EXECUTE_INTERRUPTED.equals(getStatus())) {
            boolean error = false;
            for (int i = 0; (!error) && (i < getObjectCount()); i++) {
                VerificationTaskObject taskObject = getObject(i);
                // Only selected signatures count toward the task result.
                VerificationTaskObjectSignature[] objectSignatureList = taskObject.getObjectSignatureList(true);

                for (int q = 0; (!error) && (q < objectSignatureList.length); q++) {
                    VerificationTaskObjectSignature objectSignature = objectSignatureList[q];

                    // One selected signature that is negatively or incompletely verified marks the
                    // task EXECUTE_INCORRECTLY and stops both loops; with no selected signatures
                    // the task ends EXECUTE_CORRECTLY.
                    if ((objectSignature.getStatus().equals(VerificationTOSStatus.NEGATIVELY_VERIFIED)) ||
                            (objectSignature.getStatus().equals(VerificationTOSStatus.INCOMPLETELY_VERIFIED))) {
                        error = true;
                    }
                }
            }

            if (error) {
                setStatus(TaskStatus.EXECUTE_INCORRECTLY);
            } else {
                setStatus(TaskStatus.EXECUTE_CORRECTLY);
            }
        }
    }

    //-------------------------------------------------------------------------
    public void clearStatus() {
        // The task goes back to READY and each object resets its signatures to status NONE.
        setStatus(TaskStatus.READY);
        for (int i = 0; i < getObjectCount(); i++) {
            getObject(i).clearStatus();
        }
    }

    public void updateStatus() {
        // The status is set again to the constant found by its own int code, and each object does
        // the same for its signatures.
        setStatus(TaskStatus.valueOf(getStatus().intValue()));
        for (int i = 0; i < getObjectCount(); i++) {
            getObject(i).updateStatus();
        }
    }

    //-------------------------------------------------------------------------
    public boolean isTimeStampingProcess() {
        // True as soon as any object reports a timestamping process.
        boolean result = false;
        for (int i = 0; (!result) && (i < getObjectCount()); i++) {
            if (getObject(i).isTimeStampingProcess()) {
                result = true;
            }
        }
        return result;
    }

    //-------------------------------------------------------------------------
    public boolean isCompleteData() {
        // True only when every selected signature in every object has complete data and at least
        // one signature is selected; two objects with no selected signatures give selectedCount 0
        // and return false.
        boolean result = true;
        int selectedCount = 0;
        for (int i = 0; (result) && (i < getObjectCount()); i++) {
            VerificationTaskObjectSignature[] objectSignatureList = getObject(i).getObjectSignatureList(true);
            // The count keeps growing even after a failed check stops the loop; it is only
            // compared with zero.
            selectedCount += objectSignatureList.length;
            for (int q = 0; (result) && (q < objectSignatureList.length); q++) {
                VerificationTaskObjectSignature objectSignature = objectSignatureList[q];

                result = objectSignature.isCompleteData();
            }
        }

        if ((result) && (selectedCount > 0)) {
            return true;
        }

        return false;
    }

    public int getSigCount() {
        int result = 0;

        for (int i = 0; i < getObjectCount(); i++) {
            // Counts every signature, nested and unselected ones included.
            VerificationTaskObjectSignature[] objectSignatureList = getObject(i).getObjectSignatureList(false);
            result += objectSignatureList.length;
        }

        return result;
    }

    //-------------------------------------------------------------------------
    public DefaultMutableTreeNode toTreeNode() {
        // The node wraps the task itself and gets no children here.
        return new DefaultMutableTreeNode(this);
    }

    //-------------------------------------------------------------------------
    public AbstractTask toTaskDefinition() {
        // The copy keeps the UID but starts at READY, gets settings from the copy constructor and
        // one definition per object, in the same order.
        VerificationTask result = new VerificationTask();

        result.setUID(this.getUID());
        result.setStatus(TaskStatus.READY);

        result.dataType = this.dataType;
        result.settings = new VerificationSettings(this.settings);

        for (int i = 0; i < this.objectList.size(); i++) {
            VerificationTaskObject taskObject = (VerificationTaskObject) this.objectList.get(i);

            result.objectList.add(taskObject.toDefinition());
        }

        return result;
    }

    public TaskObjectStatistics getStatistics() {
        // Tallies the selected signatures of all objects by status.
        TaskObjectStatistics result = new TaskObjectStatistics();
        for (int i = 0; i < this.objectList.size(); i++) {
            VerificationTaskObject taskObject = (VerificationTaskObject) this.objectList.get(i);
            VerificationTaskObjectSignature[] objectSignatureList = taskObject.getObjectSignatureList(true);
            for (int q = 0; q < objectSignatureList.length; q++) {
                VerificationTaskObjectSignature objectSignature = objectSignatureList[q];
                result.inc(objectSignature.getStatus());
            }
        }

        return result;
    }

    public ArrayList<EArchiwumFile> getEArchiwumFileList() {
        ArrayList<EArchiwumFile> result = new ArrayList<EArchiwumFile>();

        //-----------------------------------------------------------------
        for (int i = 0; i < this.getObjectCount(); i++) {
            VerificationTaskObject taskObject = this.getObject(i);
            // Only objects whose whole flattened tree holds exactly one signature, selected or
            // not, are considered.
            if (taskObject.getObjectSignatureList(false).length == 1) {
                VerificationTaskObjectSignature objectSignature = taskObject.getObjectSignatureList(false)[0];

                // Signatures still at NONE or any other status are skipped.
                if ((VerificationTOSStatus.CORRECTLY_VERIFIED.equals(objectSignature.getStatus())) ||
                        (VerificationTOSStatus.INCOMPLETELY_VERIFIED.equals(objectSignature.getStatus())) ||
                        (VerificationTOSStatus.NEGATIVELY_VERIFIED.equals(objectSignature.getStatus()))) {

                    ResourceIdentifier dataRI = objectSignature.getDataForSign();
                    ResourceIdentifier signatureRI = taskObject.getObject();

                    // Without a data resource there is no data file to export, so the object is
                    // skipped.
                    if (dataRI != null) {
                        try {
                            File dataFile = dataRI.toFile();
                            // Data files larger than the configured maximum size are left out.
                            if (dataFile.length() <= TechConfigManager.getInstance().getEArchMaxDataFile()) {
                                File signatureFile = signatureRI.toFile();

                                // When the signature resource and the data resolve to the same
                                // file, no entry is created.
                                if (!signatureFile.equals(dataFile)) {
                                    // Any exception for this object, such as a resource that
                                    // cannot be turned into a file, skips it without stopping the
                                    // loop.
                                    MetricsForm metrics = MetricsHelper.loadMetricsForFile(dataFile);

                                    EArchiwumFile file = new EArchiwumFile(taskObject, dataFile, signatureFile, metrics, true);
                                    result.add(file);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        return result;
    }
    
}
