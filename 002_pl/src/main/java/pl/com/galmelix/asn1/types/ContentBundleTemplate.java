/*
 * Decodes a BER SEQUENCE of issuer name, UTCTime and optional INTEGER into a ContentBundle,
 * reading each field by the position at which its template was added.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Template of {@link ContentBundle} (RFC 5126 CrlIdentifier: issuer, issued time, optional CRL number).
 */
public class ContentBundleTemplate implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public ContentBundleTemplate() {
		template.addElement(Name.getTemplate());
		template.addElement(UTCTime.getTemplate());
		template.addOptionalElement(INTEGER.getTemplate());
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
	 * When the optional CRL number is absent, the JSS sequence template leaves its slot null, so
	 * the third constructor argument is null. The fixed indices 0 to 2 rely on the add order in
	 * the constructor.
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
		return new ContentBundle((Name) seq.elementAt(0), (UTCTime) seq.elementAt(1),
				(INTEGER) seq.elementAt(2));
	}
}
