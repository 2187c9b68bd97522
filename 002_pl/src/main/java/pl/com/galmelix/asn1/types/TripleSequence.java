/*
 * Builds a SEQUENCE from up to three SEQUENCE parts, each wrapped in an explicit context tag, and
 * requires at least one part. Encoding writes the prebuilt sequence. Decoding goes through the
 * shared TripleSequenceTemplate.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


public class TripleSequence implements ASN1Value {

	private SEQUENCE sequence;
	private SEQUENCE first;
	private SEQUENCE second;
	private SEQUENCE third;

	public TripleSequence(SEQUENCE first, SEQUENCE second, SEQUENCE third) {
		// at least one component is required
		if (first == null && second == null && third == null) {
			throw new IllegalArgumentException();
		}
		
		sequence = new SEQUENCE();
		// Each present part keeps its fixed tag, so (null, s, null) yields a one-element sequence
		// holding [1] s.
		if (first != null) {
			sequence.addElement(new EXPLICIT(new Tag(0), first));
			this.first = first;
		}
		if (second != null) {
			sequence.addElement(new EXPLICIT(new Tag(1), second));
			this.second = second;
		}
		if (third != null) {
			sequence.addElement(new EXPLICIT(new Tag(2), third));
			this.third = third;
		}
	}

	/**
	 * This returns the internal sequence of EXPLICIT wrappers, not the raw parts, and changes to
	 * it alter what encode writes.
	 */
	public SEQUENCE getSequence() {
		return sequence;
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

	private static TripleSequenceTemplate instance = new TripleSequenceTemplate();

	public static TripleSequenceTemplate getInstance() {
		return instance;
	}

}
