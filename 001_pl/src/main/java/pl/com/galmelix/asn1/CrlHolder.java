package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * RFC 5652 RevocationInfoChoice ::= CHOICE { crl CertificateList, other [1] OtherRevocationInfoFormat },
 * as read from a SignedData: the CRL, or the other revocation data kept as it was read.
 */
public class CrlHolder implements ASN1Value {

	private static final Tag OTHER_TAG = new Tag(1);

	private final ANY value;
	private final CrlStructure crl;

	private CrlHolder(ANY value, CrlStructure crl) {
		this.value = value;
		this.crl = crl;
	}

	/** The crl choice: a CRL. */
	public CrlHolder(CrlStructure crl) {
		// The CRL's DER bytes are kept in an ANY with the universal SEQUENCE tag, so encoding
		// writes them back unchanged.
		this(new ANY(SEQUENCE.TAG, crl.getEncoded()), crl);
	}

	/** The other choice ([1] IMPLICIT OtherRevocationInfoFormat), e.g. an OCSP response. */
	public CrlHolder(OtherRevocationInfoFormat other) {
		// Encoding with OTHER_TAG puts [1] in place of the SEQUENCE tag, as RevocationInfoChoice
		// requires. The ANY then carries the already tagged bytes.
		this(new ANY(OTHER_TAG, ASN1Util.encode(OTHER_TAG, other)), null);
	}

	/** The CRL, or null when the choice holds other revocation data. */
	public CrlStructure getCrl() {
		return crl;
	}

	@Override
	public Tag getTag() {
		return value.getTag();
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		value.encode(ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		value.encode(implicitTag, ostream);
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		@Override
		public boolean tagMatch(Tag tag) {
			// Only the crl choice (SEQUENCE) or the other choice [1] is accepted.
			return SEQUENCE.TAG.equals(tag) || new Tag(1).equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			ANY any = (ANY) ANY.getTemplate().decode(istream);
			CrlStructure crl = null;
			// Only the crl choice is parsed. Data under [1] is kept as read, with crl left null. A
			// CRL the JDK rejects surfaces as InvalidBERException, the decoder's own error type.
			if (SEQUENCE.TAG.equals(any.getTag())) {
				try {
					crl = CrlStructure.decode(any.getEncoded());
				} catch (CRLException | CertificateException e) {
					throw new InvalidBERException(e.getMessage());
				}
			}
			return new CrlHolder(any, crl);
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
			// A CHOICE keeps its own tag, so the implicit tag is ignored.
			return decode(istream);
		}
	}
}
