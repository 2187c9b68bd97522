/*
 * Parses a SEQUENCE holding a GeneralizedTime and an optional [0]-tagged ENUMERATED into a
 * Tag1Type. The template is built once per decoder instance; decode puts the time into a new
 * Tag1Type and, when the second element is there, passes its unwrapped ENUMERATED to setContent.
 * The default tag used for matching and for tagless decoding comes from Tag1Type.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ExtensionDecoder implements ASN1Template
{
    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public ExtensionDecoder()
    {
        decoder.addElement(new GeneralizedTime.Template());
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ENUMERATED.Template()));
    }

    public boolean tagMatch(Tag tag)
    {
        return Tag1Type.getDefaultTag().equals(tag);
    }

    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException
    {
        return decode(Tag1Type.getDefaultTag(), is);
    }

    public ASN1Value decode(Tag tag, InputStream is)
            throws InvalidBERException, IOException
    {
        int[] state = NestedDecoder.getState();
        // The given tag replaces the SEQUENCE tag, so an implicitly tagged value can be read.
        SEQUENCE seq = (SEQUENCE) decoder.decode(tag, is);

        Tag1Type retval = new Tag1Type((GeneralizedTime)
                                               seq.elementAt(0));

        // the optional second element is wrapped in an explicit tag
        if (state != null || seq.elementAt(1) != null)
        {
            // The EXPLICIT wrapper is removed before storing, so setContent receives the bare
            // ENUMERATED.
            retval.setContent((ENUMERATED)
                             ((EXPLICIT) seq.elementAt(1)).getContent());
        }

        return retval;
    }
}
