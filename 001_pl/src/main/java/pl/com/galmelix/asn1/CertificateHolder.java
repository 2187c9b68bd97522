/*
 * Holds one CMS certificate choice: either a parsed X.509 certificate or, for the tagged
 * alternatives, the element exactly as read, so it can be written back unchanged. The Template
 * decodes the element as ANY to look at its tag. It parses the element as a Certificate when the
 * tag is a universal SEQUENCE and otherwise keeps the ANY. getTag and both encode methods delegate
 * to whichever of the two fields is set.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;

/**
 * RFC 5652 CertificateChoices ::= CHOICE { certificate Certificate (choice 0), extendedCertificate [0],
 * v1AttrCert [1], v2AttrCert [2], other [3] (choices 1-4, kept as they were read) }
 */
public class CertificateHolder implements ASN1Value {

	/**
	 * 0 for a certificate; for a context tag [n] read by the Template, n + 1, so [2] gives 3.
	 */
	private final int choice;
	private final Certificate certificate;
	private final ANY other;

	public CertificateHolder(int choice, Certificate certificate) {
		this.choice = choice;
		this.certificate = certificate;
		this.other = null;
	}

	private CertificateHolder(int choice, ANY other) {
		this.choice = choice;
		this.certificate = null;
		this.other = other;
	}

	public int getChoice() {
		return choice;
	}

	/**
	 * Returns the same value as getChoice.
	 */
	public int getType() {
		return choice;
	}

	/** The certificate, for choice 0; null otherwise. */
	public Certificate getCertificate() {
		return certificate;
	}

	@Override
	public Tag getTag() {
		return certificate != null ? certificate.getTag() : other.getTag();
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		if (certificate != null) {
			certificate.encode(ostream);
		} else {
			other.encode(ostream);
		}
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		if (certificate != null) {
			certificate.encode(implicitTag, ostream);
		} else {
			other.encode(implicitTag, ostream);
		}
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		@Override
		public boolean tagMatch(Tag tag) {
			// Accepts a plain SEQUENCE or one of the context-specific tags [0] to [3], the four
			// tagged alternatives.
			return SEQUENCE.TAG.equals(tag) || (tag.getTagClass() == Tag.Class.CONTEXT_SPECIFIC && tag.getNum() <= 3);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			// The element is read as ANY first so its tag can be checked before choosing how to
			// parse the bytes.
			ANY any = (ANY) ANY.getTemplate().decode(istream);
			if (SEQUENCE.TAG.equals(any.getTag())) {
				return new CertificateHolder(0, (Certificate) any.decodeWith(Certificate.getTemplate()));
			}
			return new CertificateHolder((int) any.getTag().getNum() + 1, any);
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
			// A CHOICE carries its own tag, so the implicit tag is ignored and the element is read
			// as it stands.
			return decode(istream);
		}
	}
}
