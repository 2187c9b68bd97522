/*
 * Carries a time-stamp message imprint: the hash algorithm and the digest it produced. encode
 * writes the two fields as a SEQUENCE in that order. The nested Template reads the same two
 * required elements back into a new instance.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * RFC 3161 MessageImprint ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, hashedMessage OCTET STRING }
 */
public class MessageImprint implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	/**
	 * Neither field is optional; encode always writes both, the algorithm first and then the
	 * digest.
	 */
	private final AlgorithmIdentifier hashAlgorithm;
	private final OCTET_STRING hashedMessage;

	public MessageImprint(AlgorithmIdentifier hashAlgorithm, OCTET_STRING hashedMessage) {
		this.hashAlgorithm = hashAlgorithm;
		this.hashedMessage = hashedMessage;
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	public OCTET_STRING getHashedMessage() {
		return hashedMessage;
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
		// A new SEQUENCE is built on each call, so the object keeps no encoding state and can be
		// encoded repeatedly.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(hashAlgorithm);
		seq.addElement(hashedMessage);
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
			// The template order matches encode, and decode relies on index 0 being the algorithm
			// and index 1 the digest.
			seqt.addElement(AlgorithmIdentifier.getTemplate());
			seqt.addElement(OCTET_STRING.getTemplate());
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
			// The implicit tag, SEQUENCE by default, is passed to the template so that an
			// implicitly tagged imprint can be read too.
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
			return new MessageImprint((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
		}
	}
}
