/*
 * Models the OtherHashAlgAndValue SEQUENCE as a pair of JSS values. Encoding builds a fresh
 * SEQUENCE from the two fields in their declared order. The nested Template decodes a SEQUENCE
 * back into a new instance, reading the fields by position.
 */
package pl.com.galmelix.asn1.types;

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
 * The second choice of {@link ChoiceValue} (RFC 5126 OtherHash): OtherHashAlgAndValue ::= SEQUENCE {
 * hashAlgorithm AlgorithmIdentifier, hashValue OCTET STRING }.
 */
public class ChoiceSecondary implements ASN1Value {

	/**
	 * One shared template, returned by a(); it holds only the two element templates added in its
	 * constructor.
	 */
	private static final Template TEMPLATE = new Template();

	private final AlgorithmIdentifier hashAlgorithm;
	private final OCTET_STRING hashValue;

	public ChoiceSecondary(AlgorithmIdentifier hashAlgorithm, OCTET_STRING hashValue) {
		this.hashAlgorithm = hashAlgorithm;
		this.hashValue = hashValue;
	}

	/** The template of this type. */
	public static Template a() {
		return TEMPLATE;
	}

	@Override
	public Tag getTag() {
		return SEQUENCE.TAG;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(SEQUENCE.TAG, out);
	}

	/**
	 * Writing under the given tag lets a caller put an implicit tag in place of the universal
	 * SEQUENCE tag. The order of the fields here must match the order in which the Template adds
	 * its element templates, or decoded values land in the wrong fields.
	 */
	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(hashAlgorithm);
		seq.addElement(hashValue);
		seq.encode(tag, out);
	}

	public static class Template implements ASN1Template {

		private final SEQUENCE.Template template = new SEQUENCE.Template();

		public Template() {
			template.addElement(AlgorithmIdentifier.getTemplate());
			template.addElement(OCTET_STRING.getTemplate());
		}

		@Override
		public boolean tagMatch(Tag tag) {
			return SEQUENCE.TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
			return decode(SEQUENCE.TAG, in);
		}

		/**
		 * The tag is passed through, so a value written with a substituted tag decodes with that
		 * same tag.
		 */
		@Override
		public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
			SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
			return new ChoiceSecondary((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
		}
	}
}
