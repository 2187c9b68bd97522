package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.d;

public class CertificateSetDecoder implements h
{
    private Z decoder = new Z();

    public CertificateSetDecoder()
    {
        decoder.a(d.c());
        decoder.a(j.f());
        decoder.b(new K(new ah(0L), new Y(new Certificate.Template())));
    }

    public boolean tagMatch(ah ahTag)
    {
        return CertificateSet.getTemplateTag().equals(ahTag);
    }

    public i decode(InputStream inputStream)
            throws InvalidBERException, IOException
    {
        return decode(CertificateSet.getTemplateTag(), inputStream);
    }

    public i decode(ah ahTag, InputStream inputStream)
            throws InvalidBERException, IOException
    {
        int[] state = NestedDecoder.getState();

        ac seq = (ac) decoder.decode(ahTag, inputStream);
        ac certs = null;
        i element = seq.a(2);
        if (state != null)
        {
            certs = (ac) element;
        }
        else if (element != null)
        {
            // the optional certificates are wrapped in an explicit tag
            certs = (ac) ((J) seq.a(2)).a();
        }

        return new CertificateSet((d) seq.a(0),
                (j) seq.a(1), certs);
    }
}
