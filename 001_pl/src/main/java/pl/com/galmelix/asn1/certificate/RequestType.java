/*
 * Decodes an OCSP CertID SEQUENCE into a CertEntry. The four-element template is built once per
 * instance and read by index after decoding. Both tag matching and the default decode tag come
 * from CertEntry.getTagType.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Template of {@link CertEntry}, the OCSP CertID (RFC 6960): hash algorithm, issuer name hash,
 * issuer key hash, serial number.
 */
public class RequestType implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public RequestType() {
		// The order matters: hash algorithm, issuer name hash, issuer key hash, then serial
		// number. decode reads them back by these indexes 0 to 3.
		template.addElement(AlgorithmIdentifier.getTemplate());
		template.addElement(OCTET_STRING.getTemplate());
		template.addElement(OCTET_STRING.getTemplate());
		template.addElement(INTEGER.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return CertEntry.getTagType().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(CertEntry.getTagType(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
		// All four elements are mandatory, so none of these indexes is null after a successful
		// decode.
		return new CertEntry((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1),
				(OCTET_STRING) seq.elementAt(2), (INTEGER) seq.elementAt(3));
	}
}
