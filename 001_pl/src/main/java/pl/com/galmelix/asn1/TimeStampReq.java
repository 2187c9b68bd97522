/*
 * Builds and DER-encodes an RFC 3161 time-stamp request; there is no decoder. The message imprint
 * is fixed at construction, and the policy, nonce and certReq setters are optional and may be
 * called in any order before encode. Whatever the call order, encode writes the fields in RFC
 * order.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 3161 TimeStampReq ::= SEQUENCE { version INTEGER { v1(1) }, messageImprint MessageImprint,
 * reqPolicy TSAPolicyId OPTIONAL, nonce INTEGER OPTIONAL, certReq BOOLEAN DEFAULT FALSE,
 * extensions [0] IMPLICIT Extensions OPTIONAL }
 */
public class TimeStampReq implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	private final MessageImprint messageImprint;
	private OBJECT_IDENTIFIER reqPolicy;
	private INTEGER nonce;
	private BOOLEAN certReq;

	public TimeStampReq(MessageImprint messageImprint) {
		this.messageImprint = messageImprint;
	}

	public void setReqPolicy(OBJECT_IDENTIFIER reqPolicy) {
		this.reqPolicy = reqPolicy;
	}

	public void setNonce(INTEGER nonce) {
		this.nonce = nonce;
	}

	public void setCertReq(BOOLEAN certReq) {
		this.certReq = certReq;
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
		// The version is always written as v1.
		seq.addElement(new INTEGER(1));
		seq.addElement(messageImprint);
		if (reqPolicy != null) {
			seq.addElement(reqPolicy);
		}
		if (nonce != null) {
			seq.addElement(nonce);
		}
		// certReq is DEFAULT FALSE, so DER leaves it out unless it is true; null and false both
		// omit it. Extensions are never written.
		if (certReq != null && certReq.toBoolean()) {
			seq.addElement(certReq);
		}
		seq.encode(implicitTag, ostream);
	}
}
