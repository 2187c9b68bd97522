package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

public class CertSequence implements ASN1Value {

    /**
     * SEQUENCE
     * <code>CertEntry</code>
     */
    private CertEntry entry = null;

    /**
     * SEQUENCE OF
     * <code>org.mozilla.jss.asn1.SEQUENCE</code>
     */
    private SEQUENCE entries = null;

    /**
     * Encoder/decoder object for SEQUENCE
     */
    private SEQUENCE encoder = null;

    private static final Tag TAG = SEQUENCE.TAG;

    /**
     * Get field: entry
     */
    public CertEntry getEntry() {
        return entry;
    }

    /**
     * Get the number of entries in the sequence: entries.
     */
    public int size() {
        return entries == null ? 0 : entries.size();
    }

    /**
     * Get an entry from the sequence: entries. Throws
     * ArrayIndexOutOfBoundsException if the sequence is absent.
     */
    public Extension getEntryAt(int index) {
        if (entries == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return (Extension) entries.elementAt(index);
    }

    /**
     * Constructor: CertSequence
     */
    public CertSequence(CertEntry argEntry, SEQUENCE argEntries) {
        encoder = new SEQUENCE();
        this.entry = argEntry;
        encoder.addElement(argEntry);
        if (argEntries != null) {
            this.entries = argEntries;
            encoder.addElement(argEntries);
        }
    }

    /**
     * Retrieve the tag.
     */
    @Override
    public Tag getTag() {
        return TAG;
    }

    /**
     * Encode the specified ASN.1 value.
     */
    @Override
    public void encode(java.io.OutputStream ostream) throws java.io.IOException {
        encode(TAG, ostream);
    }

    /**
     * Encode the specified ASN.1 value, using the specified tag. This is used
     * if you are implementing a implicit tag.
     */
    @Override
    public void encode(Tag implicitTag, java.io.OutputStream ostream)
            throws java.io.IOException {
        encoder.encode(implicitTag, ostream);
    }

    private static final CertSequenceDecoder DECODER = new CertSequenceDecoder();

    public static CertSequenceDecoder getDecoder() {
        return DECODER;
    }

    static Tag getTagType() {
        return TAG;
    }

}
