package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;

/**
 * CertRecordDecoder
 */
public class CertRecordDecoder implements ASN1Template {
    
    private Z decoders;

    public CertRecordDecoder() {
        
        decoders = new Z();
        decoders.a(new O());
        decoders.a(new NameRecordDecoder());
        decoders.a(new ExtensionDecoder());
        decoders.a(new org.mozilla.jss.pkix.primitive.e());
        
        decoders.a(new O());
        decoders.a(new ExtensionCodec());
        decoders.a(new Y(new ValidityCodec()));
        
        decoders.b(new k());
        decoders.b(new Y(ac.b_3()));
    }
    
    
    @Override
    public boolean tagMatch(Tag tag) {
        return CertRecord.TAG.equals(tag);
    }

    
    @Override
    public ASN1Value decode(InputStream iStream) throws InvalidBERException, IOException {
        return decode(CertRecord.TAG, iStream);
    }

    
    @Override
    public ASN1Value decode(Tag implicitTag, InputStream iStream) throws InvalidBERException, IOException {


        ac elements = (ac) decoders.decode(implicitTag, iStream);

        j marker = null;
        ac tail = null;
        
        // element 7 holds either the marker or the tail, element 8 the tail
        if (elements.a()>7) {	
        	ASN1Value mx = elements.a(7);
        	if (mx != null) {
        		
	        	if ( mx.getTag().equals( j.d ) )
	        		marker = (j) mx;
	        	else if (mx.getTag().equals(ac.e) )
		        	tail = (ac) mx;
        	}
        
	        if (elements.a(8) != null)
	        	tail = (ac) elements.a(8);
        }

        return new CertRecord( (ax) elements.a(0),
        				(NameRecord) elements.a(1),
        				(Flags) elements.a(2),
        				(org.mozilla.jss.pkix.primitive.d) elements.a(3),
        				(ax) elements.a(4),
        			    (SignatureInfo) elements.a(5),
        			    (ac) elements.a(6),
        			    marker,tail);
    }

}
