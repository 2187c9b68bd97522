package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

public class NestedDecoder implements ASN1Template {

    /**
     * Decoder object for SEQUENCE
     */
    private Z template;
    
    private static int[] state;
    static {
    	if (NestedDecoder.getState() != null) {
    		setState(new int[3]);
    	}
    }

    /**
     * Constructor: NestedDecoder
     */
    public NestedDecoder() {
        template = new Z();
        template.a(RevocationReason.getType());
        template.b(new K(new Tag(0L), new TypeValueDecoder()));
    }

    /**
     * Returns true iff the tag is the one associated with this element.
     */
    @Override
    public boolean tagMatch(Tag tag) {
        return ReasonEntry.getTagType().equals(tag);
    }

    /**
     * Decode the specified format, reading from the specified stream.
     */
    @Override
    public ASN1Value decode(java.io.InputStream istream) throws InvalidBERException,
            java.io.IOException {
        return decode(ReasonEntry.getTagType(), istream);
    }

    /**
     * Decode the specified format, reading from the specified stream.
     */
    @Override
    public ASN1Value decode(Tag implicitTag, java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException {

        ac container = (ac) template.decode(implicitTag, istream);
        TypeValuePair tvp = null;
        ASN1Value tmpTvp = container.a(1);
        if (state == null) {
        	if (tmpTvp instanceof J) {
        		tmpTvp = ((J) container.a(1)).a();
        	}
        }
        tvp = (TypeValuePair) tmpTvp;
        return new ReasonEntry((RevocationReason) container.a(0), tvp);
    }

	public static void setState(int[] state) {
		NestedDecoder.state = state;
	}

	public static int[] getState() {
		return state;
	}

}
