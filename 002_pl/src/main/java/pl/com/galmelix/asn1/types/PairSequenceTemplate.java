/*
 * Decodes CrlValidatedID into a PairSequence, with the required hash choice at index 0 and the
 * optional CRL identifier at index 1.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link PairSequence} (RFC 5126 CrlValidatedID: the hash, optionally the CRL identifier).
 */
public class PairSequenceTemplate implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public PairSequenceTemplate() {
		// The hash comes first and is required, so a sequence without it fails to decode.
		template.addElement(ChoiceValue.getInstance());
		template.addOptionalElement(ContentBundle.getInstance());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return SEQUENCE.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(SEQUENCE.TAG, in);
	}

	/**
	 * The decoded first element is wrapped in a new ChoiceValue before the PairSequence is built.
	 * An absent CRL identifier leaves index 1 null, so the second argument is then null.
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
		return new PairSequence(new ChoiceValue(seq.elementAt(0)), (ContentBundle) seq.elementAt(1));
	}
}
