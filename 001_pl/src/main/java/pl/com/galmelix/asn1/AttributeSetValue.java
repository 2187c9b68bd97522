package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Value of the ESS signing-certificate attributes (RFC 2634 SigningCertificate, RFC 5035
 * SigningCertificateV2): SEQUENCE { certs SEQUENCE OF ESSCertID / ESSCertIDv2 } (no policies).
 */
public class AttributeSetValue implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private final SEQUENCE certs;

	public AttributeSetValue(SEQUENCE certs) {
		this.certs = certs;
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
		// The given certs SEQUENCE becomes the single element of an outer SEQUENCE, so the value
		// is SEQUENCE { certs }. The policies field is never written.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(certs);
		seq.encode(implicitTag, ostream);
	}
}
