/*
 * Decodes an RFC 3161 TSTInfo into the raw SEQUENCE its Template yields, and re-encodes that
 * SEQUENCE field by field. The Template fixes the field order, so the getters and the encode loop
 * reach fields by index: 2 is the message imprint, 4 genTime, 6 ordering and 9 extensions. The
 * encode loop expects an absent optional field to sit in its slot as null. The constructor is
 * private, so instances come only from Template.decode, which wraps the decoded SEQUENCE as it is.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * RFC 3161 TSTInfo ::= SEQUENCE { version INTEGER, policy TSAPolicyId, messageImprint MessageImprint,
 * serialNumber INTEGER, genTime GeneralizedTime, accuracy Accuracy OPTIONAL, ordering BOOLEAN DEFAULT FALSE,
 * nonce INTEGER OPTIONAL, tsa [0] GeneralName OPTIONAL, extensions [1] IMPLICIT Extensions OPTIONAL }
 */
public class TSTInfo implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	/**
	 * Decoded elements in template order: index i holds what the i-th addElement call in Template
	 * describes.
	 */
	private final SEQUENCE fields;

	private TSTInfo(SEQUENCE fields) {
		this.fields = fields;
	}

	public MessageImprint getMessageImprint() {
		return (MessageImprint) fields.elementAt(2);
	}

	public GeneralizedTime getGenTime() {
		return (GeneralizedTime) fields.elementAt(4);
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
		// A new SEQUENCE is built rather than encoding fields directly, so the DER default rule
		// and the implicit extensions tag can be applied on the way out.
		SEQUENCE seq = new SEQUENCE();
		for (int i = 0; i < fields.size(); i++) {
			ASN1Value value = fields.elementAt(i);
			// Null marks an absent OPTIONAL field. Ordering (index 6) is DEFAULT FALSE and DER
			// never writes a default, so false is dropped and only true is written.
			if (value == null || (i == 6 && !((BOOLEAN) value).toBoolean())) {
				continue;
			}
			// Extensions are [1] IMPLICIT, so the SEQUENCE OF is written under context tag 1
			// instead of its universal tag, as the template's last element expects.
			if (i == 9) {
				seq.addElement(new Tag(1), value);
			} else {
				seq.addElement(value);
			}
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
			// Accuracy holds seconds untagged, millis under [0] and micros under [1], each an
			// optional implicit INTEGER.
			SEQUENCE.Template accuracy = new SEQUENCE.Template();
			accuracy.addOptionalElement(INTEGER.getTemplate());
			accuracy.addOptionalElement(new Tag(0), INTEGER.getTemplate());
			accuracy.addOptionalElement(new Tag(1), INTEGER.getTemplate());

			seqt = new SEQUENCE.Template();
			seqt.addElement(INTEGER.getTemplate());
			seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
			seqt.addElement(MessageImprint.getTemplate());
			seqt.addElement(INTEGER.getTemplate());
			seqt.addElement(GeneralizedTime.getTemplate());
			seqt.addOptionalElement(accuracy);
			// When ordering is missing from the input, the decoded slot holds this default of
			// false.
			seqt.addElement(BOOLEAN.getTemplate(), new BOOLEAN(false));
			seqt.addOptionalElement(INTEGER.getTemplate());
			// tsa is [0] EXPLICIT around a GeneralName kept as ANY; encode writes the EXPLICIT
			// value back unchanged.
			seqt.addOptionalElement(EXPLICIT.getTemplate(new Tag(0), ANY.getTemplate()));
			seqt.addOptionalElement(new Tag(1), new SEQUENCE.OF_Template(Extension.getTemplate()));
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
			return new TSTInfo((SEQUENCE) seqt.decode(implicitTag, istream));
		}
	}
}
