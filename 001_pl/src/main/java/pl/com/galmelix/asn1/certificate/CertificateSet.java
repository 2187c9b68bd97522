package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.d;

public class CertificateSet implements i
{

    private d           issuer;
    private j           serialNumber;
    private ac          certificates;
    private ac          extras         = new ac();
    private static final ah templateTag   = ac.e;
    private static final CertificateSetDecoder decoder = new CertificateSetDecoder();

    public CertificateSet(d issuer, j serial,
            ac certs)
    {
        this.issuer = issuer;
        extras.a(issuer);
        this.serialNumber = serial;
        extras.a(serial);
        this.certificates = certs;
        extras.a(certs);
    }

    public d getIssuer()
    {
        return issuer;
    }

    public j getSerialNumber()
    {
        return serialNumber;
    }

    public Certificate getCertificate(int index)
    {
        int[] state = NestedDecoder.getState();
        if (state == null && certificates == null)
            throw new ArrayIndexOutOfBoundsException();
        return (Certificate) certificates.a(index);
    }

    public int size()
    {
        int[] state = NestedDecoder.getState();
        return (state != null || certificates != null) ? certificates.a() : 0;
    }

    public ah getTag()
    {
        return templateTag;
    }

    public void encode(OutputStream ostream)
            throws IOException
    {
        encode(templateTag, ostream);
    }

    public void encode(ah tag, OutputStream ostream)
            throws IOException
    {
        extras.encode(tag, ostream);
    }

    public static CertificateSetDecoder getDecoder()
    {
        return decoder;
    }

    static ah getTemplateTag()
    {
        return templateTag;
    }
}
