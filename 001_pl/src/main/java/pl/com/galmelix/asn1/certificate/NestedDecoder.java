/*
 * Decodes a SEQUENCE holding a RevocationReason and an optional [0] EXPLICIT TypeValuePair into a
 * ReasonEntry, using a JSS SEQUENCE.Template that each instance builds once. The template's first
 * element comes from RevocationReason.getType() and the optional one wraps a TypeValueDecoder. The
 * one-argument decode supplies ReasonEntry's tag and defers to the tagged form.
 */
package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NestedDecoder implements ASN1Template {

    /**
     * Decoder object for SEQUENCE
     */
    private SEQUENCE.Template template;
    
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
        template = new SEQUENCE.Template();
        template.addElement(RevocationReason.getType());
        // With EXPLICIT tag 0, the pair arrives wrapped in a context tag, and when it is absent,
        // element 1 of the decoded SEQUENCE is null.
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new TypeValueDecoder()));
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

        // The implicit tag goes to the template, so a caller can decode this SEQUENCE under a
        // context tag instead of the universal one.
        SEQUENCE container = (SEQUENCE) template.decode(implicitTag, istream);
        TypeValuePair tvp = null;
        ASN1Value tmpTvp = container.elementAt(1);
        // A missing optional element is null, so it fails instanceof, is cast to null, and yields
        // a ReasonEntry without a pair.
        if (tmpTvp instanceof EXPLICIT) {
        	tmpTvp = ((EXPLICIT) container.elementAt(1)).getContent();
        }
        tvp = (TypeValuePair) tmpTvp;
        return new ReasonEntry((RevocationReason) container.elementAt(0), tvp);
    }

	public static void setState(int[] state) {
		NestedDecoder.state = state;
	}

	public static int[] getState() {
		return state;
	}

}
