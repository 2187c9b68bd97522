package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5652 OtherRevocationInfoFormat ::= SEQUENCE { otherRevInfoFormat OBJECT IDENTIFIER,
 * otherRevInfo ANY DEFINED BY otherRevInfoFormat } (e.g. an OCSP response, RFC 5940).
 */
public class OtherRevocationInfoFormat implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private final OBJECT_IDENTIFIER format;
	private final ANY info;

	public OtherRevocationInfoFormat(OBJECT_IDENTIFIER format, ANY info) {
		this.format = format;
		this.info = info;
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
		seq.addElement(format);
		seq.addElement(info);
		seq.encode(implicitTag, ostream);
	}
}
