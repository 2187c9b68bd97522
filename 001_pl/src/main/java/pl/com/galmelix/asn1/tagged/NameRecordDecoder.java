package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

import pl.com.galmelix.asn1.SetOfCodec;

/**
 * Template for NameRecord
 */
public class NameRecordDecoder implements ASN1Template {
    
    private Z decoders;
    
    public NameRecordDecoder()  {
        decoders = new Z();
        decoders.b(new Tag(0),new TaggedTripleDecoder());
        decoders.b(new Tag(1),new Y(new SetOfCodec()));
        decoders.b(new Tag(2),new AttributeCodec());
    }
    
    
    @Override
    public boolean tagMatch(Tag tag) {
        return NameRecord.TAG.equals(tag);
    }
    
    
    @Override
    public ASN1Value decode(InputStream iStream) throws IOException, InvalidBERException {
        return decode(NameRecord.TAG,iStream);
    }
    
    
    @Override
    public ASN1Value decode(Tag implicitTag, InputStream iStream) throws IOException, InvalidBERException {
        ac dv = (ac) decoders.decode(implicitTag, iStream);
        
        TaggedTriple owner = null;
        ac keyRecord = null;
        Certificate2 info  = null;
        
        
        do {// owner TaggedTriple
        	ASN1Value temp1 = dv.a(0);
        	if (temp1 == null) break;
        	owner = (TaggedTriple) temp1;
        } while(false);
        
        do { // keyRecord
        	ASN1Value temp2 = dv.a(1);
        	if (temp2 == null) break;
        	keyRecord = (ac) temp2;
        } while(false);
        
        do{ // info attributes
        	ASN1Value temp3 = dv.a(2);
        	if (temp3 == null) break;
        	info = (Certificate2) temp3;
        } while(false);
       
        return new NameRecord(owner,keyRecord, info);
    }

}
