package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Sequence consisting of two components: primary
 * (mandatory) and secondary (optional).
 * 
 */
public class PairSequence implements org.mozilla.jss.asn1.j {

	private ad sequence;
	private ChoiceValue first;
	private ContentBundle second;

	/**
	 * The first component is always added, even if null; the second only when present.
	 */
	public PairSequence(ChoiceValue first, ContentBundle second) {
		sequence = new ad();
		sequence.a(first);
		this.first = first;

		if (second != null) {
			sequence.a(second);
			this.second = second;
		}
	}

	public ChoiceValue getFirst() {
		return first;
	}

	public ContentBundle getSecond() {
		return second;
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

	private static PairSequenceTemplate instance = new PairSequenceTemplate();

	public static PairSequenceTemplate getInstance() {
		return instance;
	}
}
