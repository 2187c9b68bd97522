/*
 * Decodes a SEQUENCE of three optional members with context tags [0], [1] and [2] into a
 * NameRecord. The constructor sets up the template. decode runs it, reads positions 0 to 2, keeps
 * each absent member as null and hands all three to the NameRecord constructor.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralName;

/**
 * Template for NameRecord
 */
public class NameRecordDecoder implements ASN1Template {
    
    private SEQUENCE.Template decoders;
    
    public NameRecordDecoder()  {
        decoders = new SEQUENCE.Template();
        // Each slot is optional and recognised by its context tag, so any subset may appear; these
        // tag numbers must match the Tag(0), Tag(1) and Tag(2) that NameRecord uses when encoding.
        decoders.addOptionalElement(new Tag(0),new TaggedTripleDecoder());
        decoders.addOptionalElement(new Tag(1),new SEQUENCE.OF_Template(GeneralName.getTemplate()));
        decoders.addOptionalElement(new Tag(2),new AttributeCodec());
    }
    
    
    @Override
    public boolean tagMatch(Tag tag) {
        return NameRecord.TAG.equals(tag);
    }
    
    
    @Override
    public ASN1Value decode(InputStream iStream) throws IOException, InvalidBERException {
        // With no explicit tag the value is read under the plain SEQUENCE tag.
        return decode(NameRecord.TAG,iStream);
    }
    
    
    @Override
    public ASN1Value decode(Tag implicitTag, InputStream iStream) throws IOException, InvalidBERException {
        SEQUENCE dv = (SEQUENCE) decoders.decode(implicitTag, iStream);
        
        TaggedTriple owner = null;
        SEQUENCE keyRecord = null;
        Certificate2 info  = null;
        
        
        // Each do/while(false) block uses break to skip the cast when the slot is null, leaving
        // the local at null.
        do {// owner TaggedTriple
        	ASN1Value temp1 = dv.elementAt(0);
        	if (temp1 == null) break;
        	owner = (TaggedTriple) temp1;
        } while(false);
        
        do { // keyRecord
        	ASN1Value temp2 = dv.elementAt(1);
        	if (temp2 == null) break;
        	keyRecord = (SEQUENCE) temp2;
        } while(false);
        
        do{ // info attributes
        	ASN1Value temp3 = dv.elementAt(2);
        	if (temp3 == null) break;
        	info = (Certificate2) temp3;
        } while(false);
       
        // A null argument makes NameRecord omit that tagged element, so re-encoding writes back
        // only the members that were present.
        return new NameRecord(owner,keyRecord, info);
    }

}
