/*
 * Reads a SEQUENCE whose elements are kept undecoded as ANY values and hands the resulting
 * SEQUENCE to ExplicitWrapper.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link ExplicitWrapper}: the sequence it wraps, as it was read.
 */
public class ExplicitWrapperTemplate implements ASN1Template {

	/**
	 * SEQUENCE OF ANY accepts any element types and any count, including zero, so nothing inside
	 * the wrapped sequence is checked here.
	 */
	private final ASN1Template template = new SEQUENCE.OF_Template(ANY.getTemplate());

	@Override
	public boolean tagMatch(Tag tag) {
		return SEQUENCE.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(SEQUENCE.TAG, in);
	}

	/**
	 * The tag is passed on, so an implicitly tagged sequence also decodes.
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
		return new ExplicitWrapper(seq);
	}
}
