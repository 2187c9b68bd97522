/*
 * Builds a SEQUENCE from up to three optional parts, each wrapped in an explicit context tag that
 * marks its position. Encoding writes the prebuilt sequence. Decoding goes through the shared
 * OptionalTripleTemplate.
 */
package pl.com.galmelix.asn1.types;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.OtherRevocationInfoFormat;
import java.io.IOException;
import java.io.OutputStream;


public class OptionalTriple implements ASN1Value {

	private SEQUENCE sequence;
	private OptionalTripleFirst first;
	private ItemList second;
	private OtherRevocationInfoFormat third;

	public OptionalTripleFirst getFirst() {
		return first;
	}

	public ItemList getSecond() {
		return second;
	}
	
	public OtherRevocationInfoFormat getThird() {
		return third;
	}

	/**
	 * Unlike TripleSequence, all three parts may be null, which yields an empty sequence.
	 */
	public OptionalTriple(OptionalTripleFirst first, ItemList second,
			OtherRevocationInfoFormat third) {
		sequence = new SEQUENCE();
		this.first = first;
		this.second = second;
		this.third = third;
		// The tag numbers stay fixed even when a part is skipped: with only second and third
		// given, the sequence holds [1] second and [2] third, so a decoder tells the parts apart
		// by tag, not by position.
		if (first != null) {
			sequence.addElement(new EXPLICIT(new Tag(0), first));
		}
		if (second != null) {
			sequence.addElement(new EXPLICIT(new Tag(1), second));
		}
		if (third != null) {
			sequence.addElement(new EXPLICIT(new Tag(2), third));
		}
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

	private static OptionalTripleTemplate instance = new OptionalTripleTemplate();

	public static OptionalTripleTemplate getInstance() {
		return instance;
	}

}
