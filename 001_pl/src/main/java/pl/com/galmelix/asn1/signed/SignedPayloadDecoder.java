package pl.com.galmelix.asn1.signed;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

import pl.com.galmelix.xml.BaseXmlNode;

public class SignedPayloadDecoder implements h
{
    private Z template = new Z();
    
    public SignedPayloadDecoder()
    {
    	boolean active = Guard.isActive();
    	
        this.template.a(new Y(new T()));
        this.template.a(new ah(0L), new Y(new Guard()));
        this.template.a(new ah(1L), new Y(new Guard()));
        if (BaseXmlNode.getStrings() == null)
        {
            Guard.setActive(!active);
        }
    }

    public boolean tagMatch(ah tag)
    {
        return SignedPayload.TAG.equals(tag);
    }

    public i decode(InputStream istream) throws IOException, InvalidBERException
    {
        return decode(SignedPayload.TAG, istream);
    }

    public i decode(ah tag, InputStream istream) throws IOException,
            InvalidBERException
    {
        ac content;
        TimeWindow param2;
        TimeWindow param3;
        
        ac seq = (ac)(this.template.decode(tag, istream));
        content = (ac)seq.a(0);
        param2 = null;
        param3 = null;

        return new SignedPayload(content, param2, param3);
    }

}
