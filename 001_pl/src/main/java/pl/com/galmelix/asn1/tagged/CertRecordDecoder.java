/*
 * Decodes a BER-encoded SEQUENCE of seven required and two optional elements into a CertRecord.
 * The constructor builds a SEQUENCE.Template whose element order fixes the positional indexes that
 * decode reads back. Both decode overloads end in the tagged one. It runs the template, sorts the
 * optional values at positions 7 and 8 into marker and tail, and passes everything to the
 * CertRecord constructor. tagMatch accepts only the tag that CertRecord.TAG aliases, the universal
 * SEQUENCE tag.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;

/**
 * CertRecordDecoder
 */
public class CertRecordDecoder implements ASN1Template {
    
    private SEQUENCE.Template decoders;

    public CertRecordDecoder() {
        
        // The order of these addElement calls defines the indexes used in decode, so inserting or
        // reordering an entry shifts every elementAt index there.
        decoders = new SEQUENCE.Template();
        decoders.addElement(new INTEGER.Template());
        decoders.addElement(new NameRecordDecoder());
        decoders.addElement(new ExtensionDecoder());
        decoders.addElement(new AlgorithmIdentifier.Template());
        
        decoders.addElement(new INTEGER.Template());
        decoders.addElement(new ExtensionCodec());
        decoders.addElement(new SEQUENCE.OF_Template(Attribute.getTemplate()));
        
        // The two trailing entries are optional, so a decoded record may carry seven values
        // instead of nine.
        decoders.addOptionalElement(new BIT_STRING.Template());
        decoders.addOptionalElement(new SEQUENCE.OF_Template(Extension.getTemplate()));
    }
    
    
    @Override
    public boolean tagMatch(Tag tag) {
        return CertRecord.TAG.equals(tag);
    }

    
    @Override
    public ASN1Value decode(InputStream iStream) throws InvalidBERException, IOException {
        // Without an explicit tag the record is read under the plain SEQUENCE tag.
        return decode(CertRecord.TAG, iStream);
    }

    
    @Override
    public ASN1Value decode(Tag implicitTag, InputStream iStream) throws InvalidBERException, IOException {


        SEQUENCE elements = (SEQUENCE) decoders.decode(implicitTag, iStream);

        BIT_STRING marker = null;
        SEQUENCE tail = null;
        
        // element 7 holds either the marker or the tail, element 8 the tail
        if (elements.size()>7) {	
        	// Position 7 is classified by its tag: a BIT_STRING becomes the marker, a SEQUENCE
        	// becomes the tail, and any other value leaves both null.
        	ASN1Value mx = elements.elementAt(7);
        	if (mx != null) {
        		
	        	if ( mx.getTag().equals( BIT_STRING.TAG ) )
	        		marker = (BIT_STRING) mx;
	        	else if (mx.getTag().equals(SEQUENCE.TAG) )
		        	tail = (SEQUENCE) mx;
        	}
        
	        // A value at position 8 replaces any tail already taken from position 7.
	        if (elements.elementAt(8) != null)
	        	tail = (SEQUENCE) elements.elementAt(8);
        }

        return new CertRecord( (INTEGER) elements.elementAt(0),
        				(NameRecord) elements.elementAt(1),
        				(Flags) elements.elementAt(2),
        				(AlgorithmIdentifier) elements.elementAt(3),
        				(INTEGER) elements.elementAt(4),
        			    (SignatureInfo) elements.elementAt(5),
        			    (SEQUENCE) elements.elementAt(6),
        			    marker,tail);
    }

}
