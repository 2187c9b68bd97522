/*
 * Models a time-stamp response status: a required status integer, optional status texts and
 * optional failure bits. The constructor turns a missing text sequence into an empty one, so
 * getStatusString never returns null. encode leaves the texts out when that sequence is empty and
 * leaves the failure bits out when they are null. The nested Template reads the same layout back,
 * with absent optional parts arriving as null.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

/**
 * RFC 3161 PKIStatusInfo ::= SEQUENCE { status PKIStatus (INTEGER), statusString PKIFreeText
 * (SEQUENCE OF UTF8String) OPTIONAL, failInfo PKIFailureInfo (BIT STRING) OPTIONAL }
 */
public class PKIStatusInfo implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	private final INTEGER status;
	private final SEQUENCE statusString;
	private final BIT_STRING failInfo;

	public PKIStatusInfo(INTEGER status, SEQUENCE statusString, BIT_STRING failInfo) {
		this.status = status;
		// Replacing null here lets callers iterate over the texts without a null check.
		this.statusString = statusString == null ? new SEQUENCE() : statusString;
		this.failInfo = failInfo;
	}

	public INTEGER getStatus() {
		return status;
	}

	/** The status texts (UTF8String elements); empty when the response has none. */
	public SEQUENCE getStatusString() {
		return statusString;
	}

	public BIT_STRING getFailInfo() {
		return failInfo;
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
		seq.addElement(status);
		// An empty text sequence is left out, so a decoded status that carried a present but empty
		// SEQUENCE is re-encoded without it.
		if (statusString.size() > 0) {
			seq.addElement(statusString);
		}
		if (failInfo != null) {
			seq.addElement(failInfo);
		}
		seq.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		private final SEQUENCE.Template seqt;

		public Template() {
			seqt = new SEQUENCE.Template();
			seqt.addElement(INTEGER.getTemplate());
			// The two optional elements have distinct tags, SEQUENCE and BIT STRING, so the
			// failure bits can still be read when the texts are absent.
			seqt.addOptionalElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
			seqt.addOptionalElement(BIT_STRING.getTemplate());
		}

		@Override
		public boolean tagMatch(Tag tag) {
			return TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			return decode(TAG, istream);
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
			// Indexes 1 and 2 stay fixed whether or not the optional elements were present; a
			// missing element is null at its index.
			return new PKIStatusInfo((INTEGER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1), (BIT_STRING) seq.elementAt(2));
		}
	}
}
