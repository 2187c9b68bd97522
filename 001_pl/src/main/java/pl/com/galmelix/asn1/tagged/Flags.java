package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The issuer of an attribute certificate (RFC 5755):
 * <pre>
 * AttCertIssuer ::= CHOICE {
 *   v1Form GeneralNames,
 *   v2Form [0] V2Form }
 * </pre>
 * The V2Form is a {@link TaggedChain}.
 */
public class Flags implements ASN1Value {

	/**
	 * Context-specific [0], the tag of the v2Form alternative.
	 */
	public static final Tag V2_TAG = new Tag(0);

	private final SEQUENCE v1Form;
	private final TaggedChain v2Form;

	/**
	 * Each constructor sets exactly one form and leaves the other null. getTag and encode test
	 * v2Form first.
	 */
	public Flags(TaggedChain v2Form) {
		this.v1Form = null;
		this.v2Form = v2Form;
	}

	public Flags(SEQUENCE v1Form) {
		this.v1Form = v1Form;
		this.v2Form = null;
	}

	/** The issuer's names (GeneralNames), or null for the V2 form. */
	public SEQUENCE getV1Form() {
		return v1Form;
	}

	/** The V2 form, or null when the issuer is given as names only. */
	public TaggedChain getV2Form() {
		return v2Form;
	}

	@Override
	public Tag getTag() {
		// The tag follows the form held, so the decoder's tagMatch picks the same alternative on
		// reading.
		return v2Form != null ? V2_TAG : SEQUENCE.TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		// The implicit tag replaces the chosen form's own tag. encode(OutputStream) passes
		// getTag(), which is [0] or SEQUENCE.
		if (v2Form != null) {
			v2Form.encode(implicitTag, ostream);
		} else {
			v1Form.encode(implicitTag, ostream);
		}
	}
}
