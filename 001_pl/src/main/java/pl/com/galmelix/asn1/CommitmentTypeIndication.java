/*
 * Writes a commitment type indication that holds only the commitment type identifier, wrapped in a
 * SEQUENCE built anew on each encode call; there is no decoding template.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * ETSI CAdES CommitmentTypeIndication ::= SEQUENCE { commitmentTypeId OBJECT IDENTIFIER,
 * commitmentTypeQualifier ... OPTIONAL } (no qualifiers).
 */
public class CommitmentTypeIndication implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private final OBJECT_IDENTIFIER commitmentTypeId;

	public CommitmentTypeIndication(OBJECT_IDENTIFIER commitmentTypeId) {
		this.commitmentTypeId = commitmentTypeId;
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
		// No qualifier field is ever written, so the output is always a one-element SEQUENCE
		// around the OID.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(commitmentTypeId);
		seq.encode(implicitTag, ostream);
	}
}
