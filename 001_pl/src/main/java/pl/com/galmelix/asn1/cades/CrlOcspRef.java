package pl.com.galmelix.asn1.cades;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5126 (explicit tags) CrlOcspRef ::= SEQUENCE { crlids [0] CRLListID OPTIONAL,
 * ocspids [1] OcspListID OPTIONAL, otherRev [2] OtherRevRefs OPTIONAL }
 */
public class CrlOcspRef implements ASN1Value {

	private final CrlListId crlIds;
	private final ASN1Value ocspIds;
	private final ASN1Value otherRev;

	public CrlOcspRef(CrlListId crlIds, ASN1Value ocspIds, ASN1Value otherRev) {
		this.crlIds = crlIds;
		this.ocspIds = ocspIds;
		this.otherRev = otherRev;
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
		if (crlIds != null) {
			seq.addElement(new EXPLICIT(new Tag(0), crlIds));
		}
		if (ocspIds != null) {
			seq.addElement(new EXPLICIT(new Tag(1), ocspIds));
		}
		if (otherRev != null) {
			seq.addElement(new EXPLICIT(new Tag(2), otherRev));
		}
		seq.encode(implicitTag, ostream);
	}
}
