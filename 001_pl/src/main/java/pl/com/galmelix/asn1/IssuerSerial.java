package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5035 IssuerSerial ::= SEQUENCE { issuer GeneralNames, serialNumber CertificateSerialNumber }
 */
public class IssuerSerial implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private final SEQUENCE issuer;
	private final INTEGER serialNumber;

	/**
	 * @param issuer the GeneralNames (a SEQUENCE of GeneralName) naming the certificate's issuer
	 */
	public IssuerSerial(SEQUENCE issuer, INTEGER serialNumber) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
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
		seq.addElement(issuer);
		seq.addElement(serialNumber);
		seq.encode(implicitTag, ostream);
	}
}
