package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class EntryPairDecoder implements ASN1Template {

    /**
     * Decoder object for SEQUENCE
     */
    private SEQUENCE.Template template;

    /**
     * Constructor: EntryPairDecoder
     */
    public EntryPairDecoder() {
        template = new SEQUENCE.Template();
        template.addElement(ReplyBody.getTemplate());
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new CertificateSetDecoder()));
    }

    /**
     * Returns true iff the tag is the one associated with this element.
     */
    @Override
    public boolean tagMatch(Tag tag) {
        return EntryPair.getTagType().equals(tag);
    }

    /**
     * Decode the specified format, reading from the specified stream.
     */
    @Override
    public ASN1Value decode(java.io.InputStream istream) throws InvalidBERException,
            java.io.IOException {
        return decode(EntryPair.getTagType(), istream);
    }

    /**
     * Decode the specified format, reading from the specified stream.
     */
    @Override
    public ASN1Value decode(Tag implicitTag, java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException {

        SEQUENCE container = (SEQUENCE) template.decode(istream);

        CertificateSet mayBeEmpty;

        if (container.elementAt(1) == null) {
            mayBeEmpty = null;
        } else {
            mayBeEmpty = (CertificateSet) ((EXPLICIT) container.elementAt(1)).getContent();
        }

        return new EntryPair((ReplyBody) container.elementAt(0), mayBeEmpty);
    }

}
