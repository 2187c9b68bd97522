/*
 * Decodes an EncodedRecord. A SEQUENCE template of nine fixed, required elements reads the stream,
 * and decode passes each element by position to the EncodedRecord constructor. The tag that this
 * template matches and uses by default is taken from EncodedRecord itself, so the two stay in
 * step.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

/**
 * Template of {@link EncodedRecord}: its nine elements in the order it writes them (version,
 * identifier, algorithm, attributes and extras as sequences of UTF8String, three PrintableStrings,
 * the time).
 */
public class EncodedRecordTemplate implements ASN1Template {

	/**
	 * The element order here fixes the indexes used in decode, so adding, removing or reordering
	 * an element needs the same change there.
	 */
	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public EncodedRecordTemplate() {
		template.addElement(INTEGER.getTemplate());
		template.addElement(PrintableString.getTemplate());
		template.addElement(UTF8String.getTemplate());
		// Elements 3 and 4 are each a SEQUENCE OF UTF8String and reach the constructor as a
		// SEQUENCE.
		template.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		template.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		template.addElement(PrintableString.getTemplate());
		template.addElement(PrintableString.getTemplate());
		template.addElement(PrintableString.getTemplate());
		template.addElement(GeneralizedTime.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return EncodedRecord.getSequenceTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
		return decode(EncodedRecord.getSequenceTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
		// Every element is required, so a missing or wrongly tagged element makes the template
		// throw InvalidBERException instead of returning a null.
		SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
		return new EncodedRecord((INTEGER) seq.elementAt(0), (PrintableString) seq.elementAt(1),
				(UTF8String) seq.elementAt(2), (SEQUENCE) seq.elementAt(3), (SEQUENCE) seq.elementAt(4),
				(PrintableString) seq.elementAt(5), (PrintableString) seq.elementAt(6),
				(PrintableString) seq.elementAt(7), (GeneralizedTime) seq.elementAt(8));
	}
}
