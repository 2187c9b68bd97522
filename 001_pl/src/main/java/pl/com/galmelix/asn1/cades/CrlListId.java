package pl.com.galmelix.asn1.cades;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5126 CRLListID ::= SEQUENCE { crls SEQUENCE OF CrlValidatedID }
 */
public class CrlListId implements ASN1Value {

	private final SEQUENCE crls;

	public CrlListId(SEQUENCE crls) {
		this.crls = crls;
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
		seq.addElement(crls);
		seq.encode(implicitTag, ostream);
	}
}
