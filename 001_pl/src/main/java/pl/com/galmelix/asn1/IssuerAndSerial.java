package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

/**
 * The signer of a SignerInfo (RFC 5652 SignerIdentifier):
 * <pre>
 * SignerIdentifier ::= CHOICE {
 *   issuerAndSerialNumber IssuerAndSerialNumber,
 *   subjectKeyIdentifier [0] SubjectKeyIdentifier }
 * </pre>
 */
public class IssuerAndSerial implements ASN1Value {

	private static final Tag SUBJECT_KEY_IDENTIFIER_TAG = new Tag(0);

	private final IssuerAndSerialNumber issuer;
	private final OCTET_STRING subjectKeyIdentifier;

	public IssuerAndSerial(IssuerAndSerialNumber issuer) {
		this.issuer = issuer;
		this.subjectKeyIdentifier = null;
	}

	public IssuerAndSerial(OCTET_STRING subjectKeyIdentifier) {
		this.issuer = null;
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	/** The issuer and serial number, or null when the signer is named by its key identifier. */
	public IssuerAndSerialNumber getIssuer() {
		return issuer;
	}

	/** The subject key identifier, or null when the signer is named by issuer and serial number. */
	public OCTET_STRING getSerialNumber() {
		return subjectKeyIdentifier;
	}

	@Override
	public Tag getTag() {
		// The tag follows the choice held: IssuerAndSerialNumber's own tag, or [0] for the key
		// identifier.
		return issuer != null ? issuer.getTag() : SUBJECT_KEY_IDENTIFIER_TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		if (issuer != null) {
			issuer.encode(ostream);
		} else {
			// The key identifier's OCTET STRING is written under [0] in place of its own tag,
			// which is the subjectKeyIdentifier choice.
			subjectKeyIdentifier.encode(SUBJECT_KEY_IDENTIFIER_TAG, ostream);
		}
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		if (issuer != null) {
			issuer.encode(implicitTag, ostream);
		} else {
			// A given implicit tag replaces [0] here.
			subjectKeyIdentifier.encode(implicitTag, ostream);
		}
	}
}
