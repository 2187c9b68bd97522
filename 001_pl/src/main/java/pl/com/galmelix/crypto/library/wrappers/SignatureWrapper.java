/*
 * Models one signature as a node in a tree: it is built from either a signature file URI or an
 * in-memory buffer, then filled through setters with type, certificates, references and time
 * stamps. addChild links counter-signatures below the signature they sign, keeping the child's
 * parent link and the parent's child list in step. The class-wide counter goes up once per
 * construction and is shared by every instance. The type checks delegate to SignatureType and
 * answer false while no type is set.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

/**
 * One signature found in a signed file or buffer: who signed (subject of the signing
 * certificate), when, its element (XAdES id or index of the signer), its kind, its references,
 * time stamps and counter-signatures (children).
 */
public class SignatureWrapper {
    /** Guard flags the engine's wrappers toggle in step with each other. */
    public static boolean tampered;
    /**
     * Incremented only in the first constructor; the buffer constructor reaches it through
     * this(...), so each new wrapper adds exactly one. It is a plain static int with no
     * synchronisation.
     */
    public static int counter;

    /**
     * A buffer-built wrapper has this left null, though setSignatureBuffer can later add a buffer
     * to a file-built one.
     */
    private URI signatureFile;
    private byte[] signatureBuffer;
    private String certificateSubject;
    private Date signingTime;
    private String signatureElement;
    private SignatureType signatureType;
    private String signatureValue;
    private String signatureValueId;
    private String timeStampId;
    private String dataFileName;
    private String dataInsideDescription;
    private boolean dataInside;
    private boolean enveloped;
    private boolean counterSignature;
    private byte[] dataHash;
    private byte[] exportedData;
    private KeyCertInfo signingCertificate;
    /**
     * One field serves both certificate setters below.
     */
    private LocalStore localStore;
    private TimeStampWrapper signatureTimeStamp;
    private Date timeStampTime;
    private KeyCertInfo timeStampingCertificate;
    /**
     * Both lists start empty rather than null, so callers can append at once; setReferenceWrappers
     * may swap in another list.
     */
    private List<TimeStampWrapper> archiveTimeStamp = new ArrayList<TimeStampWrapper>();
    private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
    private SignatureWrapper parent;
    /**
     * Final and filled only by addChild; read through getChilds, which hands out a copy.
     */
    private final List<SignatureWrapper> childs = new ArrayList<SignatureWrapper>();

    public SignatureWrapper(URI signatureFile, String certificateSubject, Date signingTime, String signatureElement) {
        this.signatureFile = signatureFile;
        this.certificateSubject = certificateSubject;
        this.signingTime = signingTime;
        this.signatureElement = signatureElement;
        counter++;
    }

    public SignatureWrapper(byte[] signatureBuffer, String certificateSubject, Date signingTime, String signatureElement) {
        // The cast picks the URI overload: a bare null would also match this constructor's own
        // byte[] signature and the call would not compile. The buffer can only be stored after
        // this(...), which must come first.
        this((URI) null, certificateSubject, signingTime, signatureElement);
        this.signatureBuffer = signatureBuffer;
    }

    /**
     * toURI and getSignatureFile return the same field, null for a wrapper built from a buffer.
     */
    public URI toURI() { return signatureFile; }
    public URI getSignatureFile() { return signatureFile; }
    public byte[] getSignatureBuffer() { return signatureBuffer; }
    public void setSignatureBuffer(byte[] value) { signatureBuffer = value; }
    public String getCertificateSubject() { return certificateSubject; }
    public Date getSigningTime() { return signingTime; }
    public String getSignatureElement() { return signatureElement; }
    public SignatureType getSignatureType() { return signatureType; }
    public void setSignatureType(SignatureType value) { signatureType = value; }
    public void setSignatureValue(String value) { signatureValue = value; }
    public String getSignatureValueId() { return signatureValueId; }
    public void setSignatureValueId(String value) { signatureValueId = value; }
    public void setTimeStampId(String value) { timeStampId = value; }
    public void setDataFileName(String value) { dataFileName = value; }
    public void setDataInsideDescription(String value) { dataInsideDescription = value; }
    public boolean isDataInside() { return dataInside; }
    public void setDataInside(boolean value) { dataInside = value; }
    public boolean isEnveloped() { return enveloped; }
    public boolean isCounterSignature() { return counterSignature; }
    public void setCounterSignature(boolean value) { counterSignature = value; }
    public void setDataHash(byte[] value) { dataHash = value; }
    public byte[] getExportedData() { return exportedData; }
    public void setExportedData(byte[] value) { exportedData = value; }

    public KeyCertInfo getSigningCertificate() { return signingCertificate; }
    public void setSigningCertificate(KeyCertInfo value) { signingCertificate = value; }

    /** The signing certificate and the store its path and revocation data are looked up in. */
    public void setSigningCertificate(Certificate value, LocalStore store) throws InvalidBERException {
        // If the KeyCertInfo constructor throws InvalidBERException, neither field changes,
        // because the store is assigned only after the wrap succeeds.
        signingCertificate = new KeyCertInfo(value);
        localStore = store;
    }

    public TimeStampWrapper getSignatureTimeStamp() { return signatureTimeStamp; }
    /**
     * Returns the live list, so entries a caller adds stay on this signature.
     */
    public List<TimeStampWrapper> getArchiveTimeStamp() { return archiveTimeStamp; }

    public Date getTimeStampTime() { return timeStampTime; }
    public void setTimeStampTime(Date value) { timeStampTime = value; }

    /** The time-stamping authority's certificate and the store its path is looked up in. */
    public void setTimeStampingCertificate(Certificate value, LocalStore store) throws InvalidBERException {
        // Also overwrites localStore, so whichever of this and setSigningCertificate(Certificate,
        // LocalStore) runs last decides the store.
        timeStampingCertificate = new KeyCertInfo(value);
        localStore = store;
    }

    public List<ReferenceWrapper> getReferenceWrappers() { return referenceWrappers; }
    public void setReferenceWrappers(List<ReferenceWrapper> value) { referenceWrappers = value; }

    public SignatureWrapper getParent() { return parent; }
    public void setParent(SignatureWrapper value) { parent = value; }

    public void addChild(SignatureWrapper child) {
        // The back link is set first, then the child appended; a child added twice appears twice
        // in the list, and its parent is the last wrapper it was added to.
        child.setParent(this);
        childs.add(child);
    }

    public SignatureWrapper[] getChilds() {
        // toArray with a zero-length array builds a new array of the right size, so changing it
        // leaves the list alone; it is empty when there are no children.
        return childs.toArray(new SignatureWrapper[0]);
    }

    /**
     * Each check is false while signatureType is unset, and otherwise asks SignatureType.
     */
    public boolean isXAdES() { return signatureType != null && signatureType.isXAdES(); }
    public boolean isPAdES() { return signatureType != null && signatureType.isPADES(); }
    public boolean isPKCS7() { return signatureType != null && signatureType.isPKCS7(); }
    public boolean isSMIME() { return signatureType != null && signatureType.isSMIME(); }

    @Override
    public String toString() {
        // Returns the subject given at construction, null when none was given.
        return certificateSubject;
    }
}
