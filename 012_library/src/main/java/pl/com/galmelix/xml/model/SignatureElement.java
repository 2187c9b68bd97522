package pl.com.galmelix.xml.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.crypto.library.SignatureType;

/**
 * One signature found in a document: its id, profile, properties, the time stamp asked for, and the result after the run.
 */
public class SignatureElement {

    private String namespace;

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    private URI uri;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    private TextValue profile;

    public TextValue getProfile() {
        return profile;
    }

    public void setProfile(TextValue profile) {
        this.profile = profile;
    }

    private SignatureProperties properties;

    public SignatureProperties getProperties() {
        return properties;
    }

    public void setProperties(SignatureProperties properties) {
        this.properties = properties;
    }

    /**
     * The time stamp asked for; the time stamps found in the signature are listed by
     * getTimeStamps.
     */
    private SignatureTimestamp timestamp;

    public SignatureTimestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(SignatureTimestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Stays null until the result of the run is set.
     */
    private SignatureResult result;

    public SignatureResult getResult() {
        return result;
    }

    public void setResult(SignatureResult result) {
        this.result = result;
    }

    private ReferenceList references;

    /** The signed references found in the signature (and, for archival forms, its time-stamp references). */
    public ReferenceList getReferences() {
        return references;
    }

    public void setReferences(ReferenceList references) {
        this.references = references;
    }

    private ReferenceList timeStamps;

    /** The time stamps found in the signature. */
    public ReferenceList getTimeStamps() {
        return timeStamps;
    }

    public void setTimestamps(ReferenceList timeStamps) {
        this.timeStamps = timeStamps;
    }

    /**
     * Each of these three holds a location or an inline value. With mode 0 in ExternalDataOptions
     * no reference is added, and the field stays null.
     */
    private DataReference dataReference;

    public void setDataReference(DataReference dataReference) {
        this.dataReference = dataReference;
    }

    private DataReference documentReference;

    public void setDocumentReference(DataReference documentReference) {
        this.documentReference = documentReference;
    }

    private DataReference signatureObject;

    public void setSignatureObject(DataReference signatureObject) {
        this.signatureObject = signatureObject;
    }

    private final List<Object> certificateReferences = new ArrayList<Object>();

    /** Adds the certificate references of the verification request, in the order given. */
    public void attach(Object[] references) {
        // A null array throws NullPointerException, while null entries in it are kept. Calling
        // this twice adds the references twice.
        certificateReferences.addAll(Arrays.asList(references));
    }

    public List<Object> getCertificateReferences() {
        // Returns the list itself, not a copy.
        return certificateReferences;
    }

    /**
     * The time the element is made (see XmlSupport.now).
     */
    private Date created;

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Starts null. XmlSupport gives XAdES_BES as the format a signature has until its time stamps
     * raise it.
     */
    private SignatureType format;

    /** The signature's format as found. */
    public SignatureType getFormat() {
        return format;
    }

    public void setSignatureFormat(SignatureType format) {
        this.format = format;
    }

    /**
     * SignatureEntry.addElement sets this to the list size after adding: the first element gets 1
     * and the third gets 3. If one element is added to two entries, the later entry's position
     * wins.
     */
    private int position;

    /** The number of this signature among its document's signatures, from 1. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
