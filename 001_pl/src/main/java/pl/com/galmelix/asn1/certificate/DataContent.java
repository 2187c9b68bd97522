/*
 * Holds a responder Name, and through Decoder reads it out of its [1] EXPLICIT wrapper. Encoding
 * writes only the Name; getTag reports context tag 1 so the enclosing code can write the wrapper
 * itself. Decoding and encoding are therefore not symmetric: decode consumes the wrapper, encode
 * does not produce it.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * ResponderID byName: {@code [1] EXPLICIT Name}.
 */
public class DataContent implements ContentInfo2 {

	private static final Tag TAG = Tag.get(1L);

	private static final Decoder decoder = new Decoder();

	private final Name name;

	public DataContent(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		// Writes the Name under its own SEQUENCE tag, with no [1] wrapper.
		name.encode(ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		// The given tag replaces the Name's own tag rather than wrapping it.
		name.encode(implicitTag, ostream);
	}

	public static Decoder getDecoder() {
		return decoder;
	}

	/** Decodes the [1] element around the Name. */
	public static class Decoder implements ASN1Template {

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
			// A new EXPLICIT template is built on each call from the tag passed in, so the same
			// shape can be decoded under another tag. The wrapper is discarded and only the Name
			// is kept.
			EXPLICIT explicit = (EXPLICIT) new EXPLICIT.Template(tag, Name.getTemplate()).decode(tag, istream);
			return new DataContent((Name) explicit.getContent());
		}
	}
}
