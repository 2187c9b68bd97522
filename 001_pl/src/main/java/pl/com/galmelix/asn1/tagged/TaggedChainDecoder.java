package pl.com.galmelix.asn1.tagged;

import java.io.IOException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

import pl.com.galmelix.asn1.GeneralName;

public class TaggedChainDecoder implements ASN1Template {
	private Z decoder;

	public TaggedChainDecoder() {
		decoder = new Z();
		decoder.a(new Y(GeneralName.getTemplate()));
		decoder.b(new TaggedTripleDecoder());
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
		ac seq = (ac) decoder.decode(expectedTag, is);
		// Tagged elements are looked up again when present.
		ASN1Value element = seq.a(new Tag(0L));
		if (flag != 0 && element != null) {
			element = seq.a(new Tag(0L));
		}
		TaggedTriple middle = (TaggedTriple) element;
		element = seq.a(new Tag(1L));
		if (flag != 0 && element != null) {
			element = seq.a(new Tag(1L));
		}
		Certificate2 last = (Certificate2) element;
		return new TaggedChain((ac) seq.a(0), middle,
				last);
	}

}
