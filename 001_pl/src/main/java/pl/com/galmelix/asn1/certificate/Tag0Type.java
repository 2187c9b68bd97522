/*
 * Represents the good certificate status, which carries no data. Encoding writes a NULL under
 * context tag 0, and the Template checks and consumes that NULL, then returns a fresh instance.
 * Instances have no fields, so any two are equal in effect.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.Tag;

/**
 * CertStatus good: {@code [0] IMPLICIT NULL} (RFC 6960).
 */
public class Tag0Type implements Choice {

	private static final Tag TAG = Tag.get(0L);

	private static final Template template = new Template();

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
		// The NULL takes the implicit tag in place of its own. With the default [0], the output is
		// the two bytes 0x80 0x00.
		NULL.getInstance().encode(implicitTag, ostream);
	}

	public static Template getTemplate() {
		return template;
	}

	/** Decodes the [0] NULL. */
	public static class Template implements ASN1Template {

		@Override
		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			return decode(TAG, istream);
		}

		@Override
		public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
			// The NULL value is thrown away; decoding it only validates the element and advances
			// the stream.
			NULL.getTemplate().decode(tag, istream);
			return new Tag0Type();
		}
	}
}
