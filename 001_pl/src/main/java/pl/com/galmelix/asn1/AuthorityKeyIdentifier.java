/*
 * Models an X.509 authority key identifier extension value whose three fields are each optional
 * and carried under the implicit context tags [0], [1] and [2]. Each encode call builds a fresh
 * SEQUENCE and adds only the non-null fields, so a null field is simply absent from the output.
 * The nested Template reads the same layout back and passes the three positions to the
 * constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5280 AuthorityKeyIdentifier ::= SEQUENCE { keyIdentifier [0] KeyIdentifier OPTIONAL,
 * authorityCertIssuer [1] GeneralNames OPTIONAL, authorityCertSerialNumber [2] INTEGER OPTIONAL }
 * (implicit tags).
 */
public class AuthorityKeyIdentifier implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	/**
	 * Any of the three fields may be null, which means that element is left out when encoding.
	 */
	private final OCTET_STRING keyIdentifier;
	private final SEQUENCE authorityCertIssuer;
	private final INTEGER authorityCertSerialNumber;

	public AuthorityKeyIdentifier(OCTET_STRING keyIdentifier, SEQUENCE authorityCertIssuer, INTEGER authorityCertSerialNumber) {
		this.keyIdentifier = keyIdentifier;
		this.authorityCertIssuer = authorityCertIssuer;
		this.authorityCertSerialNumber = authorityCertSerialNumber;
	}

	public OCTET_STRING getKeyIdentifier() {
		return keyIdentifier;
	}

	/** The issuer's GeneralNames (GeneralName elements), or null. */
	public SEQUENCE getAuthorityCertIssuer() {
		return authorityCertIssuer;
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
		// Fields are added in tag order [0], [1], [2], as DER requires for SEQUENCE elements; an
		// instance with all three fields null encodes as an empty SEQUENCE, 30 00.
		SEQUENCE seq = new SEQUENCE();
		if (keyIdentifier != null) {
			seq.addElement(new Tag(0), keyIdentifier);
		}
		if (authorityCertIssuer != null) {
			seq.addElement(new Tag(1), authorityCertIssuer);
		}
		if (authorityCertSerialNumber != null) {
			seq.addElement(new Tag(2), authorityCertSerialNumber);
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
			seqt.addOptionalElement(new Tag(0), OCTET_STRING.getTemplate());
			// The issuer is read as a SEQUENCE OF GeneralName under implicit tag [1], matching
			// what encode writes for authorityCertIssuer.
			seqt.addOptionalElement(new Tag(1), new SEQUENCE.OF_Template(GeneralName.getTemplate()));
			seqt.addOptionalElement(new Tag(2), INTEGER.getTemplate());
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
			// The template returns an absent optional element as null at its position, so the
			// casts below give null fields rather than failing.
			SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
			return new AuthorityKeyIdentifier((OCTET_STRING) seq.elementAt(0), (SEQUENCE) seq.elementAt(1),
					(INTEGER) seq.elementAt(2));
		}
	}
}
