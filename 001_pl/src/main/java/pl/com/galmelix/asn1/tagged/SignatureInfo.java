/*
 * Encodes a validity period as a DER SEQUENCE of two GeneralizedTime values. The one-argument
 * encode passes the universal SEQUENCE tag to the tagged encode, which builds a new SEQUENCE on
 * every call.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The validity of an attribute certificate (RFC 5755):
 * <pre>
 * AttCertValidityPeriod ::= SEQUENCE {
 *   notBeforeTime GeneralizedTime,
 *   notAfterTime GeneralizedTime }
 * </pre>
 */
public class SignatureInfo implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	private final GeneralizedTime notBefore;
	private final GeneralizedTime notAfter;

	public SignatureInfo(GeneralizedTime notBefore, GeneralizedTime notAfter) {
		this.notBefore = notBefore;
		this.notAfter = notAfter;
	}

	public GeneralizedTime getNotBefore() {
		return notBefore;
	}

	public GeneralizedTime getNotAfter() {
		return notAfter;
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
		// Element order is the wire order, so notBefore must be added before notAfter to match the
		// schema.
		seq.addElement(notBefore);
		seq.addElement(notAfter);
		// A caller's implicit tag replaces the SEQUENCE tag here.
		seq.encode(implicitTag, ostream);
	}
}
