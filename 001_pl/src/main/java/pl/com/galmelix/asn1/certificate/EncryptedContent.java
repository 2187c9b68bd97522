/*
 * Holds a responder key hash, and through Decoder reads it out of its [2] EXPLICIT wrapper.
 * Encoding writes only the OCTET STRING; getTag reports context tag 2 so the enclosing code can
 * add the wrapper. A round trip therefore needs the caller to restore the wrapper that decode
 * stripped.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

/**
 * ResponderID byKey: {@code [2] EXPLICIT KeyHash} (OCTET STRING, SHA-1 of the responder's public key).
 */
public class EncryptedContent implements ContentInfo2 {

	private static final Tag TAG = Tag.get(2L);

	private static final Decoder decoder = new Decoder();

	private final OCTET_STRING keyHash;

	public EncryptedContent(OCTET_STRING keyHash) {
		this.keyHash = keyHash;
	}

	public OCTET_STRING getKeyHash() {
		return keyHash;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		// Writes the bare OCTET STRING under its universal tag, with no [2] wrapper.
		keyHash.encode(ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		// The given tag replaces the OCTET STRING tag instead of wrapping it, so this is implicit
		// tagging.
		keyHash.encode(implicitTag, ostream);
	}

	public static Decoder getDecoder() {
		return decoder;
	}

	/** Decodes the [2] element around the key hash. */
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
			// The EXPLICIT template is built from the tag passed in, so a caller-supplied tag is
			// honoured. Only the inner OCTET STRING survives into the result.
			EXPLICIT explicit = (EXPLICIT) new EXPLICIT.Template(tag, OCTET_STRING.getTemplate()).decode(tag, istream);
			return new EncryptedContent((OCTET_STRING) explicit.getContent());
		}
	}
}
