/*
 * Decodes a DER SEQUENCE of up to three optional, explicitly tagged [0], [1], [2] SEQUENCE OF ANY
 * fields into a TripleSequence. Both decode methods go through the SEQUENCE.Template that the
 * constructor builds. Each field that is present is unwrapped from its EXPLICIT wrapper to the
 * inner SEQUENCE, and each absent field is passed on as null.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link TripleSequence}: three optional sequences under explicit tags [0], [1], [2] (the layout of RFC 5126 CrlOcspRef).
 */
public class TripleSequenceTemplate implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public TripleSequenceTemplate() {
		// The order of these three calls fixes the element indices 0, 1 and 2 that decode reads
		// back.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0), new SEQUENCE.OF_Template(ANY.getTemplate())));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1), new SEQUENCE.OF_Template(ANY.getTemplate())));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2), new SEQUENCE.OF_Template(ANY.getTemplate())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return SEQUENCE.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(SEQUENCE.TAG, in);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
		// elementAt returns null for an absent optional field, and content passes that null
		// through unchanged.
		return new TripleSequence(content(seq.elementAt(0)), content(seq.elementAt(1)), content(seq.elementAt(2)));
	}

	private static SEQUENCE content(ASN1Value element) {
		return element == null ? null : (SEQUENCE) ((EXPLICIT) element).getContent();
	}
}
