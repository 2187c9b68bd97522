/*
 * TaggedChainDecoder is the JSS template that reads a TaggedChain. It expects a SEQUENCE holding a
 * SEQUENCE OF GeneralName, an optional [0] element read by TaggedTripleDecoder and an optional [1]
 * element read by AttributeCodec. decode runs the generic template and then casts the three
 * positions into the TaggedChain constructor arguments.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralName;

public class TaggedChainDecoder implements ASN1Template {
	private SEQUENCE.Template decoder;

	/**
	 * The order of these elements fixes the indexes 0, 1 and 2 that decode reads.
	 */
	public TaggedChainDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
		decoder.addOptionalElement(new Tag(0L), new TaggedTripleDecoder());
		decoder.addOptionalElement(new Tag(1L), new AttributeCodec());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// Matches only the universal SEQUENCE tag, which TaggedChain.TAG holds.
		return TaggedChain.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(java.io.InputStream is) throws IOException,
			InvalidBERException {
		return decode(TaggedChain.TAG, is);
	}

	@Override
	public ASN1Value decode(Tag expectedTag, java.io.InputStream is)
			throws IOException, org.mozilla.jss.asn1.InvalidBERException {
		final int flag = FlowFlags.primary();
		SEQUENCE seq = (SEQUENCE) decoder.decode(expectedTag, is);
		// The tagged elements [0] and [1] are the optional second and third (absent ones are null).
		ASN1Value element = seq.elementAt(1);
		if (flag != 0 && element != null) {
			element = seq.elementAt(1);
		}
		TaggedTriple middle = (TaggedTriple) element;
		element = seq.elementAt(2);
		if (flag != 0 && element != null) {
			element = seq.elementAt(2);
		}
		// The cast requires the [1] template to return a Certificate2, and any other type raises
		// ClassCastException.
		Certificate2 last = (Certificate2) element;
		// The result goes through the TaggedChain constructor, so the flag there decides what
		// re-encoding the result contains.
		return new TaggedChain((SEQUENCE) seq.elementAt(0), middle,
				last);
	}

}
