/*
 * Represents one resource under verification, with an optional hash and a list of root signatures,
 * each of which may have child signatures. Every signature added through addObjectSignature is
 * registered with a listener shared by the whole object; when one of them reports a change of its
 * signed data, the data and its hash are copied to every signature in the object that still has
 * none. getObjectSignatureList flattens the tree parent-first, optionally keeping only selected
 * entries, and the status, completeness and timestamping checks all work on that flat list.
 * toDefinition builds a detached copy for a task definition, and compareTo orders objects by the
 * text of their resource.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ByteArrayUtil;

public class VerificationTaskObject extends AbstractTaskObject implements Serializable, Comparable {
    private ResourceIdentifier object = null;
    private byte[] objectHash = null;
    /**
     * Holds only root entries; children are reached through each signature's getChilds.
     */
    private final List<VerificationTaskObjectSignature> objectSignatureTree = new ArrayList<VerificationTaskObjectSignature>();
    /**
     * One listener instance serves every signature registered with this object.
     */
    private final VerificationTOSChangeListener tosChangeListener = new VerificationTOSChangeListener(); 

    //-------------------------------------------------------------------------
    private VerificationTaskObject() {}

    public VerificationTaskObject(ResourceIdentifier object) {
        this.object = object;
    }

    public VerificationTaskObject(ResourceIdentifier object, byte[] objectHash) {
        this.object = object;
        this.objectHash = objectHash;
    }

    //-------------------------------------------------------------------------
    public ResourceIdentifier getObject() {
        return object;
    }

    public byte[] getObjectHash() {
        return objectHash;
    }

    //-------------------------------------------------------------------------
    public void addObjectSignature(VerificationTaskObjectSignature objectSignature) {
        // Each signature passed here becomes a root entry and gets the listener; its children are
        // not registered by this call.
        objectSignature.addListener(this.tosChangeListener);
        objectSignatureTree.add(objectSignature);
    }

    public void addObjectSignature(VerificationTaskObjectSignature[] objectSignature) {
        // A null array adds nothing.
        for (int i = 0; (objectSignature != null) && (i < objectSignature.length); i++) {
            addObjectSignature(objectSignature[i]);
        }
    }

    // zwraca wersję spłaszczoną
    public VerificationTaskObjectSignature[] getObjectSignatureList(boolean onlySelected) {
        // Pre-order flattening: a root A with children B and C, where B has child D, yields A, B,
        // D, C.
        ArrayList result = new ArrayList();
        Iterator iterator = objectSignatureTree.iterator();

        while (iterator.hasNext()) {
            VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) iterator.next();
            this.addObjectSignatures(result, objectSignature, onlySelected);
        }

        return (VerificationTaskObjectSignature[]) result.toArray(new VerificationTaskObjectSignature[result.size()]);
    }

    public List<VerificationTaskObjectSignature> getObjectSignatureTree() {
        // Returns the live list, so changes made through it change this object.
        return objectSignatureTree;
    }

    // dodaje do listy podpis wraz z potomkami (wersja spłaszczona)
    private void addObjectSignatures(ArrayList list, VerificationTaskObjectSignature objectSignature, boolean onlySelected) {
        // An unselected signature is left out but its children are still visited, so selected
        // descendants of an unselected parent are included.
        if ((!onlySelected) || (objectSignature.isSelected())) {
            list.add(objectSignature);
        }

        Iterator iterator = objectSignature.getChilds().iterator();
        while (iterator.hasNext()) {
            VerificationTaskObjectSignature child = (VerificationTaskObjectSignature) iterator.next();
            addObjectSignatures(list, child, onlySelected);
        }
    }

    public void removeAllObjectSignatures() {
        // Only the root list is cleared; the removed signatures keep the listener registration.
        objectSignatureTree.clear();
    }

    //-------------------------------------------------------------------------
    public void clearStatus() {
        VerificationTaskObjectSignature[] objectSignatureList = this.getObjectSignatureList(false);
        for (int i = 0; i < objectSignatureList.length; i++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[i];
            // Timestamp tokens get the timestamp description; other signatures get a description
            // that depends on whether the signing certificate is a seal certificate.
            if (objectSignature.getSignature().getSignatureType() != SignatureType.TIMESTAMP_P7) {
                objectSignature.setStatus(VerificationTOSStatus.NONE, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.NONE, ((objectSignature.getSigningCertificate().getCertUsage() == CertificateUsage.SEAL))));
            } else {
                objectSignature.setStatus(VerificationTOSStatus.NONE, VerificationTaskHelper.getStatusDescriptionForTS(VerificationTOSStatus.NONE, null));
            }
        }
    }

    public void updateStatus() {
        VerificationTaskObjectSignature[] objectSignatureList = this.getObjectSignatureList(false);
        for (int i = 0; i < objectSignatureList.length; i++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[i];

            // Each status is set again to the constant found by its own int code, keeping the
            // current description.
            objectSignature.setStatus(VerificationTOSStatus.valueOf(objectSignature.getStatus().intValue()), objectSignature.getStatusDescription());
        }
    }

    //-------------------------------------------------------------------------
    public boolean isTimeStampingProcess() {
        boolean result = false;
        VerificationTaskObjectSignature[] objectSignatureList = this.getObjectSignatureList(false);
        for (int i = 0; (!result) && (i < objectSignatureList.length); i++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[i];

            if (objectSignature.isTimeStampingProcess()) {
                result = true;
            }
        }
        return result;
    }

    //-------------------------------------------------------------------------
    public boolean isCompleteData() {
        boolean result = true;
        VerificationTaskObjectSignature[] objectSignatureList = this.getObjectSignatureList(true);
        for (int q = 0; (result) && (q < objectSignatureList.length); q++) {
            VerificationTaskObjectSignature objectSignature = objectSignatureList[q];

            result = objectSignature.isCompleteData();
        }

        // An object with no selected signatures counts as incomplete.
        if ((result) && (objectSignatureList.length > 0)){
            return true;
        }

        return false;
    }

    //-------------------------------------------------------------------------
    public VerificationTaskObject toDefinition() {
        VerificationTaskObject result = new VerificationTaskObject();

        if (this.object != null) {
            // The resource and the hash are cloned, so the copy does not share them with this
            // object.
            result.object = (ResourceIdentifier) this.object.clone();
        }

        result.objectHash = ByteArrayUtil.clone(this.objectHash);

        Iterator iterator = objectSignatureTree.iterator();
        while (iterator.hasNext()) {
            VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) iterator.next();

            // Each root is copied with the new object as its owner and added through
            // addObjectSignature, so the copies are registered with the new object's listener.
            result.addObjectSignature(objectSignature.toDefinition(result));

        }

        return result;
    }

    //-------------------------------------------------------------------------
    private class VerificationTOSChangeListener implements IVerificationTOSChangeListener, Serializable {
        public void changed(VerificationTaskObjectSignature objectSignature, String name) {
            // Only changes named "dataForSign" are handled; other changes are ignored.
            if ((name != null) && (name.equals("dataForSign"))) {
                ResourceIdentifier dataForSign = objectSignature.getDataForSign();
                byte[] dataForSignHash = objectSignature.getDataForSignHash();

                VerificationTaskObjectSignature[] objectSignatureList = VerificationTaskObject.this.getObjectSignatureList(false);
                for (int i = 0; i < objectSignatureList.length; i++) {
                    VerificationTaskObjectSignature os = objectSignatureList[i];
                    // Signatures that already have their own data keep it; only empty ones take
                    // the reported data and hash.
                    if (os.getDataForSign() == null) {
                        os.updateDataForSign(dataForSign, dataForSignHash);
                    }
                }
            }
        }
    }

    public int compareTo(Object o) {
        // Orders objects by the string form of their resources, compared character by character.
        return object.toString().compareTo(((VerificationTaskObject)o).object.toString());
    }
}
