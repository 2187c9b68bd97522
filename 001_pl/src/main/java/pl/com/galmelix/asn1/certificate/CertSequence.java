package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.pkix.cert.a;

public class CertSequence implements ASN1Value {

    /**
     * SEQUENCE
     * <code>CertEntry</code>
     */
    private CertEntry entry = null;

    /**
     * SEQUENCE OF
     * <code>org.mozilla.jss.asn1.ac</code>
     */
    private ac entries = null;

    /**
     * Encoder/decoder object for SEQUENCE
     */
    private ac encoder = null;

    private static final Tag TAG = ac.e;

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
        return entries == null ? 0 : entries.a();
    }

    /**
     * Get an entry from the sequence: entries. Throws
     * ArrayIndexOutOfBoundsException if the sequence is absent.
     */
    public a getEntryAt(int index) {
        if (entries == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return (a) entries.a(index);
    }

    /**
     * Constructor: CertSequence
     */
    public CertSequence(CertEntry argEntry, ac argEntries) {
        encoder = new ac();
        this.entry = argEntry;
        encoder.a(argEntry);
        if (argEntries != null) {
            this.entries = argEntries;
            encoder.a(argEntries);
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
