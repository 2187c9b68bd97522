/*
 * Decodes an ENUMERATED and wraps its numeric value in a RevocationReason. The overload without a
 * tag uses the universal ENUMERATED tag; the other accepts an implicit tag from the caller.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of RevocationReason (an ENUMERATED: the OCSP response status).
 */
public class ReasonType implements ASN1Template {

	@Override
	public boolean tagMatch(Tag tag) {
		return ENUMERATED.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(ENUMERATED.TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
		// getValue gives the enumerated number, such as 0 for an OCSP successful status.
		ENUMERATED value = (ENUMERATED) ENUMERATED.getTemplate().decode(implicitTag, istream);
		return new RevocationReason(value.getValue());
	}
}
