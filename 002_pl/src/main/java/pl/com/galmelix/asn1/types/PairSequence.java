/*
 * Builds a SEQUENCE of a ChoiceValue followed by an optional ContentBundle and encodes that
 * prebuilt sequence. A shared PairSequenceTemplate serves as its decoder.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


/**
 * Sequence consisting of two components: primary
 * (mandatory) and secondary (optional).
 * 
 */
public class PairSequence implements ASN1Value {

	private SEQUENCE sequence;
	private ChoiceValue first;
	private ContentBundle second;

	public PairSequence(ChoiceValue first, ContentBundle second) {
		sequence = new SEQUENCE();
		// The first component is added unconditionally, so it is always the sequence's first
		// element.
		sequence.addElement(first);
		this.first = first;

		// When second is null it is omitted from the encoding, and getSecond returns null.
		if (second != null) {
			sequence.addElement(second);
			this.second = second;
		}
	}

	public ChoiceValue getFirst() {
		return first;
	}

	public ContentBundle getSecond() {
		return second;
	}

	static Tag tag = SEQUENCE.TAG;

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(tag, out);
	}

	@Override
	public void encode(Tag taggingTag, OutputStream out) throws IOException {
		sequence.encode(taggingTag, out);
	}

	private static PairSequenceTemplate instance = new PairSequenceTemplate();

	public static PairSequenceTemplate getInstance() {
		return instance;
	}
}
