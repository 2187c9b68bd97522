/*
 * TaggedTripleDecoder is the JSS template that reads a TaggedTriple: a SEQUENCE of a SEQUENCE OF
 * GeneralName, an INTEGER and an optional BIT STRING. TaggedChainDecoder plugs it in for the [0]
 * element. decode turns the generic result into a TaggedTriple through its constructor.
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

import pl.com.galmelix.asn1.GeneralName;

public class TaggedTripleDecoder implements ASN1Template {

	private SEQUENCE.Template	decoder;

	/**
	 * The optional BIT STRING must stay last, because decode reads the elements by position 0, 1
	 * and 2.
	 */
	public TaggedTripleDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
		decoder.addElement(new INTEGER.Template());
		decoder.addOptionalElement(new BIT_STRING.Template());
	}

	@Override
	public boolean tagMatch(final Tag tag) {
		// Matches only the universal SEQUENCE tag that TaggedTriple.TAG holds.
		return TaggedTriple.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(final InputStream is) throws IOException,
			InvalidBERException {
		return decode(TaggedTriple.TAG, is);
	}

	@Override
	public ASN1Value decode(final Tag expectedTag, final InputStream is)
			throws IOException, InvalidBERException {
		final int flag = FlowFlags.primary();
		final SEQUENCE seq = (SEQUENCE) decoder.decode(expectedTag, is);
		// The optional third element is looked up again when present.
		ASN1Value element = seq.elementAt(2);
		if (flag != 0 && element != null) {
			element = seq.elementAt(2);
		}
		BIT_STRING mailbox = (BIT_STRING) element;
		// A null mailbox lets the TaggedTriple constructor take its two-element path when its own
		// flag is nonzero.
		return new TaggedTriple((SEQUENCE) seq.elementAt(0), (INTEGER) seq.elementAt(1),
				mailbox);
	}
}
