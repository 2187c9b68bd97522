/*
 * Decodes a DER SEQUENCE of a required ChoiceValue followed by an optional IssuerSerial into a
 * UserPair, through the SEQUENCE.Template that the constructor fills. decode(in) uses the
 * universal SEQUENCE tag.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.IssuerSerial;

/**
 * Template of {@link UserPair} (RFC 5126 OtherCertID: the certificate's hash, optionally its issuer and serial).
 */
public class UserPairTemplate implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public UserPairTemplate() {
		// This element is added first and is required, so it is element 0, and IssuerSerial is
		// element 1.
		template.addElement(ChoiceValue.getInstance());
		template.addOptionalElement(IssuerSerial.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return SEQUENCE.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(SEQUENCE.TAG, in);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
		// Element 1 is null when the issuer and serial are absent, so UserPair then receives null.
		return new UserPair(new ChoiceValue(seq.elementAt(0)), (IssuerSerial) seq.elementAt(1));
	}
}
