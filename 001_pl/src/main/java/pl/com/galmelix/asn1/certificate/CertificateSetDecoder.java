/*
 * Parses the encoding written by CertificateSet: a SEQUENCE of an algorithm identifier, a bit
 * string and an optional [0]-tagged SEQUENCE OF certificates. A JSS SEQUENCE.Template built once
 * in the constructor does the parsing, and decode unwraps the explicit tag before passing the
 * three parts to the CertificateSet constructor. Tag matching and tagless decoding both use
 * CertificateSet's template tag, so the two classes must agree on it.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class CertificateSetDecoder implements ASN1Template
{
    /**
     * Template positions 0, 1 and 2 are the indices read back in decode.
     */
    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public CertificateSetDecoder()
    {
        decoder.addElement(AlgorithmIdentifier.getTemplate());
        decoder.addElement(BIT_STRING.getTemplate());
        // The decode method treats a null at index 2 as this optional element being absent.
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new Certificate.Template())));
    }

    public boolean tagMatch(Tag ahTag)
    {
        return CertificateSet.getTemplateTag().equals(ahTag);
    }

    public ASN1Value decode(InputStream inputStream)
            throws InvalidBERException, IOException
    {
        return decode(CertificateSet.getTemplateTag(), inputStream);
    }

    public ASN1Value decode(Tag ahTag, InputStream inputStream)
            throws InvalidBERException, IOException
    {
        int[] state = NestedDecoder.getState();

        // A caller-supplied tag replaces the SEQUENCE tag, so implicitly tagged instances decode
        // too.
        SEQUENCE seq = (SEQUENCE) decoder.decode(ahTag, inputStream);
        SEQUENCE certs = null;
        ASN1Value element = seq.elementAt(2);
        // Either branch leaves certs null when the optional element is missing and otherwise takes
        // the SEQUENCE inside the explicit [0] wrapper.
        if (state != null)
        {
            certs = element == null ? null : (SEQUENCE) ((EXPLICIT) element).getContent();
        }
        else if (element != null)
        {
            // the optional certificates are wrapped in an explicit tag
            certs = (SEQUENCE) ((EXPLICIT) seq.elementAt(2)).getContent();
        }

        // The casts rely on the template order; a null certs makes the resulting CertificateSet
        // report size 0 when the NestedDecoder state is null.
        return new CertificateSet((AlgorithmIdentifier) seq.elementAt(0),
                (BIT_STRING) seq.elementAt(1), certs);
    }
}
