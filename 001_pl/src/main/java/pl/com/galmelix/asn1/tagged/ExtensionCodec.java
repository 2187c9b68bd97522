/*
 * Decodes a SEQUENCE of two GeneralizedTime values into a SignatureInfo, passing them on in input
 * order. The overload without a tag uses SignatureInfo.TAG.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link SignatureInfo} (AttCertValidityPeriod).
 */
public class ExtensionCodec implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public ExtensionCodec() {
		// Both times are required. No check is made here that the first time comes before the
		// second.
		template.addElement(GeneralizedTime.getTemplate());
		template.addElement(GeneralizedTime.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return SignatureInfo.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
		return decode(SignatureInfo.TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
		// Indexes 0 and 1 follow input order, so the first time read becomes the first constructor
		// argument.
		return new SignatureInfo((GeneralizedTime) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
	}
}
