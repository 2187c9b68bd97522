package pl.com.galmelix.asn1.tagged;

import org.mozilla.jss.asn1.SEQUENCE;
import java.io.IOException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralName;

public class TaggedChainDecoder implements ASN1Template {
	private SEQUENCE.Template decoder;

	public TaggedChainDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
		decoder.addOptionalElement(new TaggedTripleDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag) {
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
		// Tagged elements are looked up again when present.
		ASN1Value element = seq.elementWithTag(new Tag(0L));
		if (flag != 0 && element != null) {
			element = seq.elementWithTag(new Tag(0L));
		}
		TaggedTriple middle = (TaggedTriple) element;
		element = seq.elementWithTag(new Tag(1L));
		if (flag != 0 && element != null) {
			element = seq.elementWithTag(new Tag(1L));
		}
		Certificate2 last = (Certificate2) element;
		return new TaggedChain((SEQUENCE) seq.elementAt(0), middle,
				last);
	}

}
