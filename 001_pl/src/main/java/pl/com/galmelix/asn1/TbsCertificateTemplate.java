/*
 * Decodes BER input into a TbsCertificate by running a SEQUENCE schema of nine required and four
 * optional elements, then reading the result back by position. The positions match the order in
 * which TbsCertificate.buildSequence writes its fields, so the two must change together. Both
 * decode methods and tagMatch rely on TbsCertificate's default SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

public class TbsCertificateTemplate implements ASN1Template {

    private SEQUENCE.Template schema;

    public TbsCertificateTemplate() {
        // Nine required elements come first. Unlike encoding, decoding does not look at the
        // version, so any of the four optional elements may be present.
        schema = new SEQUENCE.Template();

        schema.addElement(INTEGER.getTemplate());
        schema.addElement(PrintableString.getTemplate());
        schema.addElement(UTF8String.getTemplate());
        // Issuer and subject are each nested sequences of UTF8String elements, which is why TbsCertificate
        // casts their elements to z.
        schema.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        schema.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        schema.addElement(PrintableString.getTemplate());
        schema.addElement(PrintableString.getTemplate());
        schema.addElement(GeneralizedTime.getTemplate());
        schema.addElement(GeneralizedTime.getTemplate());
        // optional trailing elements
        schema.addOptionalElement(UTF8String.getTemplate());
        schema.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
        schema.addOptionalElement(BIT_STRING.getTemplate());
        schema.addOptionalElement(OCTET_STRING.getTemplate());

    }

    @Override
    public boolean tagMatch(Tag tag) {
        return TbsCertificate.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        return decode(TbsCertificate.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream)
            throws InvalidBERException, IOException {

        // Absent optional elements come back as null at their positions, which the checks at
        // indexes 9 to 12 rely on. Malformed input raises InvalidBERException here.
        SEQUENCE sequence = (SEQUENCE)schema.decode(tag, istream);

        INTEGER version = (INTEGER)sequence.elementAt(0);
        PrintableString serialNumber = (PrintableString)sequence.elementAt(1);
        UTF8String signatureAlgorithm = (UTF8String)sequence.elementAt(2);
        // Issuer and subject stay as decoded SEQUENCEs of UTF8String, matching what
        // getIssuerElements and getSubjectElements cast to.
        SEQUENCE issuer = (SEQUENCE)sequence.elementAt(3);
        SEQUENCE subject = (SEQUENCE)sequence.elementAt(4);
        PrintableString notBefore = (PrintableString)sequence.elementAt(5);
        PrintableString notAfter = (PrintableString)sequence.elementAt(6);
        GeneralizedTime publicKey = (GeneralizedTime)sequence.elementAt(7);
        GeneralizedTime issuerUniqueId = (GeneralizedTime)sequence.elementAt(8);
        UTF8String subjectUniqueId = null;

        if (sequence.elementAt(9) != null) {
            ASN1Value subjectUniqueIdTemp = sequence.elementAt(9);
            subjectUniqueId = (UTF8String)subjectUniqueIdTemp;
        }

        OBJECT_IDENTIFIER extensions = null;

        if (sequence.elementAt(10) != null) {

            ASN1Value extensionsTemp = sequence.elementAt(10);
            extensions = (OBJECT_IDENTIFIER)extensionsTemp;

        }

        BIT_STRING trailer = null;

        if (sequence.elementAt(11) != null) {

            ASN1Value trailerTemp = sequence.elementAt(11);

            trailer = (BIT_STRING)trailerTemp;
        }

        OCTET_STRING tagged = null;

        if (sequence.elementAt(12) != null) {

            ASN1Value taggedTemp = sequence.elementAt(12);

            tagged = (OCTET_STRING)taggedTemp;

        }

        // The returned object has its sequence field unset, so re-encoding it rebuilds from these
        // values. It writes the trailing four only when version is 4, even if they were decoded
        // under another version.
        return new TbsCertificate(version, serialNumber, signatureAlgorithm, issuer, subject, notBefore, notAfter, publicKey, issuerUniqueId, subjectUniqueId,
                extensions, trailer, tagged);
    }
}
