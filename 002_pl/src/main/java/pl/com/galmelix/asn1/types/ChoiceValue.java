/*
 * Holds one CHOICE alternative, which is either an OCTET_STRING or a ChoiceSecondary chosen by the
 * value's tag, and encodes as that alternative alone. Its decoder is the shared TemplateRegistry
 * returned by getInstance.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


/**
 * Validates and contains primary or secondary choice value.
 */
public class ChoiceValue implements ASN1Value {

	private OCTET_STRING primary;
	private ChoiceSecondary secondary;

	/**
	 * Any tag other than OCTET STRING or SEQUENCE throws IllegalArgumentException, and a
	 * SEQUENCE-tagged value that is not a ChoiceSecondary fails the cast.
	 */
	public ChoiceValue(ASN1Value value) {
		if (value.getTag().equals(OCTET_STRING.TAG)) {
			primary = (OCTET_STRING) value;
		} else if (value.getTag().equals(SEQUENCE.TAG)) {
			secondary = (ChoiceSecondary) value;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public Tag getTag() {
		return getValue().getTag();
	}

	public ASN1Value getValue() {
		// The constructor sets exactly one of the two fields.
		return primary != null ? primary : secondary;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		getValue().encode(out);
	}

	@Override
	public void encode(Tag taggingTag, OutputStream out) throws IOException {
		encode(out);
	}

	private static final TemplateRegistry instance = new TemplateRegistry();

	public static TemplateRegistry getInstance() {
		return instance;
	}
}
