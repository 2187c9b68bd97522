package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class EntryPair implements ASN1Value {

    /**
     * Header
     * <code>ReplyBody</code>
     */
    private ReplyBody header;

    /**
     * Body
     * <code>CertificateSet</code>
     */
    private CertificateSet body;

    /**
     * Encoder/decoder object for SEQUENCE
     */
    private SEQUENCE encoder = new SEQUENCE();

    private static final Tag TAG = SEQUENCE.TAG;

    /**
     * Get field: header
     */
    public ReplyBody getHeader() {
        return header;
    }

    /**
     * Get field: body
     */
    public CertificateSet getBody() {
        return body;
    }

    /**
     * Constructor: EntryPair
     */
    public EntryPair(ReplyBody argHeader, CertificateSet argBody) {
        this.header = argHeader;
        encoder.addElement(argHeader);
        this.body = argBody;
        if (argBody != null) {
            encoder.addElement(argBody);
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

    private static final EntryPairDecoder DECODER = new EntryPairDecoder();

    public static EntryPairDecoder getDecoder() {
        return DECODER;
    }

    static Tag getTagType() {
        return TAG;
    }

}
