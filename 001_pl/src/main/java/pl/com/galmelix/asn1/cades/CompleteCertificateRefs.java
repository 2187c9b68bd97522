package pl.com.galmelix.asn1.cades;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5126 CompleteCertificateRefs ::= SEQUENCE OF OtherCertID (an ESSCertID has the same encoding as an
 * OtherCertID with a SHA-1 hash).
 */
public class CompleteCertificateRefs implements ASN1Value {

	private final SEQUENCE certIds;

	public CompleteCertificateRefs(SEQUENCE certIds) {
		this.certIds = certIds;
	}

	@Override
	public Tag getTag() {
		return SEQUENCE.TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		certIds.encode(ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		certIds.encode(implicitTag, ostream);
	}
}
