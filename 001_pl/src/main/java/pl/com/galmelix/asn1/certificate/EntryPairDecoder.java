package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

public class EntryPairDecoder implements ASN1Template {

    /**
     * Decoder object for SEQUENCE
     */
    private Z template;

    /**
     * Constructor: EntryPairDecoder
     */
    public EntryPairDecoder() {
        template = new Z();
        template.a(ReplyBody.getTemplate());
        template.b(new K(new Tag(0L), new CertificateSetDecoder()));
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

        ac container = (ac) template.decode(istream);

        CertificateSet mayBeEmpty;

        if (container.a(1) == null) {
            mayBeEmpty = null;
        } else {
            mayBeEmpty = (CertificateSet) ((J) container.a(1)).a();
        }

        return new EntryPair((ReplyBody) container.a(0), mayBeEmpty);
    }

}
