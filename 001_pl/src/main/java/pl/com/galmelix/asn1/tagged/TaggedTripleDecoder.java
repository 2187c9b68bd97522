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

import pl.com.galmelix.asn1.GeneralName;

public class TaggedTripleDecoder implements ASN1Template {

	private Z	decoder;

	public TaggedTripleDecoder() {
		decoder = new Z();
		decoder.a(new Y(GeneralName.getTemplate()));
		decoder.a(new O());
		decoder.b(new k());
	}

	@Override
	public boolean tagMatch(final Tag tag) {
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
		final ac seq = (ac) decoder.decode(expectedTag, is);
		// The optional third element is looked up again when present.
		ASN1Value element = seq.a(2);
		if (flag != 0 && element != null) {
			element = seq.a(2);
		}
		j mailbox = (j) element;
		return new TaggedTriple((ac) seq.a(0), (ax) seq.a(1),
				mailbox);
	}
}
