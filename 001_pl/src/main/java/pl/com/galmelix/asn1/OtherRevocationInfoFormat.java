/*
 * Pairs a format OID with revocation data kept as an undecoded ANY, so data of any format is
 * carried and written back without being interpreted. CrlHolder wraps an instance under implicit
 * tag [1] for the CMS other-revocation choice. encode writes the OID and then the ANY in a
 * SEQUENCE, and the Template reads both back as required elements.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5652 OtherRevocationInfoFormat ::= SEQUENCE { otherRevInfoFormat OBJECT IDENTIFIER,
 * otherRevInfo ANY DEFINED BY otherRevInfoFormat } (e.g. an OCSP response, RFC 5940); the same layout as RFC 5126
 * OtherRevVals (otherRevValType, otherRevVals).
 */
public class OtherRevocationInfoFormat implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	/**
	 * The OID tells the reader how to parse info; this class does not check that the two agree.
	 */
	private final OBJECT_IDENTIFIER format;
	private final ANY info;

	public OtherRevocationInfoFormat(OBJECT_IDENTIFIER format, ANY info) {
		this.format = format;
		this.info = info;
	}

	public OBJECT_IDENTIFIER getFormat() {
		return format;
	}

	public ANY getInfo() {
		return info;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(format);
		// The ANY is written with the bytes it holds, so the data goes out as it was read.
		seq.addElement(info);
		seq.encode(implicitTag, ostream);
	}

	private static final Template TEMPLATE = new Template();

	public static Template getTemplate() {
		return TEMPLATE;
	}

	public static class Template implements ASN1Template {

		private final SEQUENCE.Template template = new SEQUENCE.Template();

		public Template() {
			template.addElement(OBJECT_IDENTIFIER.getTemplate());
			// ANY accepts an element with any tag, so this template never rejects the second
			// element because of its type.
			template.addElement(ANY.getTemplate());
		}

		@Override
		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
			return decode(TAG, istream);
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
			// A missing OID or missing info makes the template decode fail, because both elements
			// are required.
			return new OtherRevocationInfoFormat((OBJECT_IDENTIFIER) seq.elementAt(0), (ANY) seq.elementAt(1));
		}
	}
}
