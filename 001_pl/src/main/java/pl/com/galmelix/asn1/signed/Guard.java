/*
 * Decodes a TimeWindow from a SEQUENCE of two INTEGERs and an optional third. It also keeps a
 * static flag shared by everything in the class loader. isActive and isEnabled read that same flag
 * with opposite meanings.
 */
package pl.com.galmelix.asn1.signed;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link TimeWindow}; also holds the package's flow switch (clear: every element of a
 * {@link SignedPayload} is written and shown).
 */
public class Guard implements ASN1Template {

	/**
	 * The flag starts false, so isEnabled returns true until setActive(true) is called.
	 */
	private static boolean active = false;

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public Guard() {
		template.addElement(INTEGER.getTemplate());
		template.addElement(INTEGER.getTemplate());
		template.addOptionalElement(INTEGER.getTemplate());
	}

	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean value) {
		active = value;
	}

	public static boolean isEnabled() {
		// This is the negation of isActive, not a separate setting.
		return !active;
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return TimeWindow.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
		return decode(TimeWindow.TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
		// elementAt(2) is null when the third INTEGER is absent, and TimeWindow then leaves it out
		// of encode and toString.
		return new TimeWindow((INTEGER) seq.elementAt(0), (INTEGER) seq.elementAt(1), (INTEGER) seq.elementAt(2));
	}
}
