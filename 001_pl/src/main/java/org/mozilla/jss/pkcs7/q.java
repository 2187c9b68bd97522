/*
 * Decodes a BER-encoded SignerInfo into a SignerInfo object in two steps: a generic SEQUENCE
 * template built once in the constructor yields the seven raw elements, then decode casts them by
 * position and passes them to the SignerInfo constructor. The issuer-and-serial element is wrapped
 * in an IssuerAndSerial, and the encrypted digest is passed as its raw bytes. Both decode
 * overloads share this path; the one without a tag uses SignerInfo's static tag.
 */
package org.mozilla.jss.pkcs7;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.IssuerAndSerial;

/**
 * Template that decodes a SignerInfo:
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *   version Version,
 *   issuerAndSerialNumber IssuerAndSerialNumber,
 *   digestAlgorithm DigestAlgorithmIdentifier,
 *   authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
 *   digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
 *   encryptedDigest EncryptedDigest,
 *   unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL }
 * </pre>
 */
public class q implements ASN1Template {

    private final SEQUENCE.Template seqt;

    /**
     * The order of these additions fixes the element indexes that decode reads, so inserting or
     * reordering an element shifts every later index.
     */
    public q() {
        seqt = new SEQUENCE.Template();
        seqt.addElement(INTEGER.getTemplate());
        seqt.addElement(IssuerAndSerialNumber.getTemplate());
        seqt.addElement(AlgorithmIdentifier.getTemplate());
        // Tags [0] and [1] let the decoder tell the two optional attribute sets apart from the
        // algorithm identifiers next to them.
        seqt.addOptionalElement(new Tag(0), new SET.OF_Template(Attribute.getTemplate()));
        seqt.addElement(AlgorithmIdentifier.getTemplate());
        seqt.addElement(OCTET_STRING.getTemplate());
        seqt.addOptionalElement(new Tag(1), new SET.OF_Template(Attribute.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SignerInfo.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        return decode(SignerInfo.getStaticTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
        // Indexes 3 and 6 are the optional attribute sets, and every cast here assumes the
        // constructor's order.
        return new SignerInfo(
                (INTEGER) seq.elementAt(0),
                new IssuerAndSerial((IssuerAndSerialNumber) seq.elementAt(1)),
                (AlgorithmIdentifier) seq.elementAt(2),
                (SET) seq.elementAt(3),
                (AlgorithmIdentifier) seq.elementAt(4),
                ((OCTET_STRING) seq.elementAt(5)).toByteArray(),
                (SET) seq.elementAt(6));
    }
}
