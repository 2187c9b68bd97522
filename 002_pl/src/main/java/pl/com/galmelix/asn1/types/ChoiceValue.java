package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Validates and contains primary or secondary choice value.
 */
public class ChoiceValue implements org.mozilla.jss.asn1.j {

	private V primary;
	private ChoiceSecondary secondary;

	/**
	 * Decides the branch by the value's own tag; any tag other than the two accepted ones throws,
	 * and a null value throws NullPointerException.
	 */
	public ChoiceValue(org.mozilla.jss.asn1.j value) {
		if (value.a_3().equals(V.a)) {
			primary = (V) value;
		} else if (value.a_3().equals(ad.e)) {
			secondary = (ChoiceSecondary) value;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public ai a_3() {
		return getValue().a_3();
	}

	public org.mozilla.jss.asn1.j getValue() {
		return primary != null ? primary : secondary;
	}

	@Override
	public void a(OutputStream out) throws IOException {
		getValue().a(out);
	}

	@Override
	public void a(ai taggingTag, OutputStream out) throws IOException {
		a(out);
	}

	private static final TemplateRegistry instance = new TemplateRegistry();

	public static TemplateRegistry getInstance() {
		return instance;
	}
}
