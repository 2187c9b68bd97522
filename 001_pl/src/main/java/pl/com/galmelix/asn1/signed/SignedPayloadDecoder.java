/*
 * Decodes an encoded SEQUENCE into a SignedPayload. A SEQUENCE template expects a SEQUENCE OF
 * object identifiers, followed by optional elements tagged [0] and [1], each read by a Guard
 * template. decode takes the three decoded slots by position and passes them to the SignedPayload
 * constructor. The constructor flips the shared Guard active flag when BaseXmlNode.getStrings() is
 * null, and SignedPayload.toString reads that flag.
 */
package pl.com.galmelix.asn1.signed;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.BaseXmlNode;

public class SignedPayloadDecoder implements ASN1Template
{
    private SEQUENCE.Template template = new SEQUENCE.Template();
    
    public SignedPayloadDecoder()
    {
    	boolean active = Guard.isActive();
    	
        this.template.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
        this.template.addOptionalElement(new Tag(0L), new Guard());
        this.template.addOptionalElement(new Tag(1L), new Guard());
        if (BaseXmlNode.getStrings() == null)
        {
            Guard.setActive(!active);
        }
    }

    /**
     * Only the universal SEQUENCE tag matches, so an implicitly tagged occurrence has to go
     * through decode(tag, istream).
     */
    public boolean tagMatch(Tag tag)
    {
        return SignedPayload.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException
    {
        return decode(SignedPayload.TAG, istream);
    }

    public ASN1Value decode(Tag tag, InputStream istream) throws IOException,
            InvalidBERException
    {
        SEQUENCE content;
        TimeWindow param2;
        TimeWindow param3;
        
        // The casts require Guard's decode to yield TimeWindow values, and they require the
        // element at index 0 to be a SEQUENCE.
        SEQUENCE seq = (SEQUENCE)(this.template.decode(tag, istream));
        content = (SEQUENCE)seq.elementAt(0);
        param2 = (TimeWindow)seq.elementAt(1);
        param3 = (TimeWindow)seq.elementAt(2);

        return new SignedPayload(content, param2, param3);
    }

}
