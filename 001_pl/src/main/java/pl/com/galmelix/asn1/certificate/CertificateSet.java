/*
 * Holds an ASN.1 SEQUENCE of an algorithm identifier, a bit string and a sequence of certificates,
 * and writes it out through the JSS encoder. The constructor appends the three parts to an
 * internal SEQUENCE in that order, and both encode methods hand off to it, so the encoding follows
 * constructor order. Decoding goes through the shared CertificateSetDecoder returned by
 * getDecoder, which builds instances of this class.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class CertificateSet implements ASN1Value
{

    private AlgorithmIdentifier           issuer;
    private BIT_STRING           serialNumber;
    private SEQUENCE          certificates;
    /**
     * The SEQUENCE that is actually encoded; it is filled only in the constructor, so the getters
     * and this list must be kept in step if the fields are ever changed.
     */
    private SEQUENCE          extras         = new SEQUENCE();
    private static final Tag templateTag   = SEQUENCE.TAG;
    private static final CertificateSetDecoder decoder = new CertificateSetDecoder();

    public CertificateSet(AlgorithmIdentifier issuer, BIT_STRING serial,
            SEQUENCE certs)
    {
        this.issuer = issuer;
        // The order of these addElement calls fixes the element order in the encoded output,
        // matching the template order in CertificateSetDecoder.
        extras.addElement(issuer);
        this.serialNumber = serial;
        extras.addElement(serial);
        this.certificates = certs;
        extras.addElement(certs);
    }

    public AlgorithmIdentifier getIssuer()
    {
        return issuer;
    }

    public BIT_STRING getSerialNumber()
    {
        return serialNumber;
    }

    public Certificate getCertificate(int index)
    {
        // When no certificate sequence was given and the NestedDecoder state is null, an
        // ArrayIndexOutOfBoundsException is thrown instead of dereferencing null; otherwise the
        // element at index is cast to Certificate.
        int[] state = NestedDecoder.getState();
        if (state == null && certificates == null)
            throw new ArrayIndexOutOfBoundsException();
        return (Certificate) certificates.elementAt(index);
    }

    public int size()
    {
        int[] state = NestedDecoder.getState();
        // Yields 0 in the same case that makes getCertificate throw, and otherwise the element
        // count of the certificate sequence.
        return (state != null || certificates != null) ? certificates.size() : 0;
    }

    public Tag getTag()
    {
        return templateTag;
    }

    public void encode(OutputStream ostream)
            throws IOException
    {
        encode(templateTag, ostream);
    }

    public void encode(Tag tag, OutputStream ostream)
            throws IOException
    {
        // Passing a tag other than SEQUENCE.TAG encodes the same contents under that tag, for
        // example an implicit context tag.
        extras.encode(tag, ostream);
    }

    public static CertificateSetDecoder getDecoder()
    {
        return decoder;
    }

    /**
     * Package-private so the decoder in this package matches and decodes against the same SEQUENCE
     * tag.
     */
    static Tag getTemplateTag()
    {
        return templateTag;
    }
}
