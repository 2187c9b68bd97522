package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 2634 ESSCertID ::= SEQUENCE { certHash Hash (OCTET STRING, SHA-1 of the certificate),
 * issuerSerial IssuerSerial OPTIONAL }
 */
public class EssCertId implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private final OCTET_STRING certHash;
	private final IssuerSerial issuerSerial;

	public EssCertId(OCTET_STRING certHash, IssuerSerial issuerSerial) {
		this.certHash = certHash;
		this.issuerSerial = issuerSerial;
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
		seq.addElement(certHash);
		if (issuerSerial != null) {
			seq.addElement(issuerSerial);
		}
		seq.encode(implicitTag, ostream);
	}
}
