package pl.com.galmelix.asn1.cades;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5126 CrlValidatedID ::= SEQUENCE { crlHash OtherHash, crlIdentifier CrlIdentifier OPTIONAL }, the
 * hash given as sha1Hash (an OCTET STRING).
 */
public class CrlValidatedId implements ASN1Value {

	private final OCTET_STRING crlHash;
	private final ASN1Value crlIdentifier;

	/**
	 * @param crlIdentifier CrlIdentifier ::= SEQUENCE { crlissuer Name, crlIssuedTime UTCTime,
	 *            crlNumber INTEGER OPTIONAL }, or null
	 */
	public CrlValidatedId(OCTET_STRING crlHash, ASN1Value crlIdentifier) {
		this.crlHash = crlHash;
		this.crlIdentifier = crlIdentifier;
	}

	@Override
	public Tag getTag() {
		return SEQUENCE.TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(SEQUENCE.TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(crlHash);
		if (crlIdentifier != null) {
			seq.addElement(crlIdentifier);
		}
		seq.encode(implicitTag, ostream);
	}
}
