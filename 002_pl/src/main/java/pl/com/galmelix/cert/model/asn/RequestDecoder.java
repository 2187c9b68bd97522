package pl.com.galmelix.cert.model.asn;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.xml.XmlBase;

public class RequestDecoder implements org.mozilla.jss.asn1.h
{
    private aa templates;

    public RequestDecoder()
    {
        this.templates = new aa();

        this.templates.a(new Z(new U()));

        ValidityRangeDecoder.getNodes();

        this.templates.a(new ai(0L), new Z(new ValidityRangeDecoder()));
        this.templates.a(new ai(1L), new Z(new ValidityRangeDecoder()));

        if (!XmlBase.isValid()) {
            ValidityRangeDecoder.setNodes(new XmlBase[4]);
        }
    }

    @Override
    public boolean a(ai tag)
    {
        return SignedRequest.TAG.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream stream) throws IOException, InvalidBERException
    {
        return a(SignedRequest.TAG, stream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(ai tag, InputStream stream) throws IOException, InvalidBERException
    {
        ad builder = (ad) this.templates.a(tag, stream);
        return new SignedRequest((ad) builder.a(0), null, null);
    }
}
