package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Sequence of up to three components, each wrapped with its own context tag 0, 1 or 2, so a reader
 * can tell which ones are present.
 */
public class TripleSequence implements org.mozilla.jss.asn1.j {

	private ad sequence;
	private ad first;
	private ad second;
	private ad third;

	public TripleSequence(ad first, ad second, ad third) {
		// at least one component is required
		if (first == null && second == null && third == null) {
			throw new IllegalArgumentException();
		}
		
		// Only non-null components are added, in fixed order; tag numbers stay tied to position,
		// not to count.
		sequence = new ad();
		if (first != null) {
			sequence.a(new K(new ai(0), first));
			this.first = first;
		}
		if (second != null) {
			sequence.a(new K(new ai(1), second));
			this.second = second;
		}
		if (third != null) {
			sequence.a(new K(new ai(2), third));
			this.third = third;
		}
	}

	public ad getSequence() {
		return sequence;
	}

	static ai tag = ad.e;

	@Override
	public ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream out) throws IOException {
		a(tag, out);
	}

	@Override
	public void a(ai taggingTag, OutputStream out) throws IOException {
		sequence.a(taggingTag, out);
	}

	private static TripleSequenceTemplate instance = new TripleSequenceTemplate();

	public static TripleSequenceTemplate getInstance() {
		return instance;
	}

}
