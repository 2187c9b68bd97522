package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 6960 OCSPResponse ::= SEQUENCE { responseStatus OCSPResponseStatus (RevocationReason),
 * responseBytes [0] EXPLICIT ResponseBytes (TypeValuePair) OPTIONAL }; decoded by NestedDecoder.
 */
public class ReasonEntry implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private final RevocationReason status;
	private final TypeValuePair typeValuePair;

	public ReasonEntry(RevocationReason status, TypeValuePair typeValuePair) {
		this.status = status;
		this.typeValuePair = typeValuePair;
	}

	public static Tag getTagType() {
		return TAG;
	}

	public static NestedDecoder getTemplate() {
		// A new decoder is created on every call, so none is shared between callers.
		return new NestedDecoder();
	}

	public RevocationReason getStatus() {
		return status;
	}

	/** The response bytes (type and DER of the response), or null when the responder sent none. */
	public TypeValuePair getTypeValuePair() {
		return typeValuePair;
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
		// status is always written. responseBytes follows only when present.
		seq.addElement(status);
		if (typeValuePair != null) {
			// responseBytes is [0] EXPLICIT, so the pair keeps its own SEQUENCE tag inside the
			// wrapper.
			seq.addElement(new EXPLICIT(new Tag(0), typeValuePair));
		}
		seq.encode(implicitTag, ostream);
	}
}
