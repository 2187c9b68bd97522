package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

public class ExtensionDecoder implements h
{
    private Z decoder = new Z();

    public ExtensionDecoder()
    {
        decoder.a(new ap());
        decoder.b(new K(new ah(0L), new P()));
    }

    public boolean tagMatch(ah tag)
    {
        return Tag1Type.getTemplateTag().equals(tag);
    }

    public i decode(InputStream is)
            throws InvalidBERException, IOException
    {
        return decode(Tag1Type.getTemplateTag(), is);
    }

    public i decode(ah tag, InputStream is)
            throws InvalidBERException, IOException
    {
        int[] state = NestedDecoder.getState();
        ac seq = (ac) decoder.decode(tag, is);

        Tag1Type retval = new Tag1Type((am)
                                               seq.a(0));

        // the optional second element is wrapped in an explicit tag
        if (state != null || seq.a(1) != null)
        {
            retval.setValue((ay)
                             ((J) seq.a(1)).a());
        }

        return retval;
    }
}
