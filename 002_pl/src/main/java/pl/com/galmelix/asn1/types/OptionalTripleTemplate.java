/*
 * Decodes RevocationValues into an OptionalTriple. Each present field is read under its explicit
 * context tag, unwrapped from its EXPLICIT holder and passed on; absent fields are passed as null.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.CrlHolder;
import pl.com.galmelix.asn1.OtherRevocationInfoFormat;

/**
 * Template of {@link OptionalTriple} (RFC 5126 RevocationValues: crlVals [0], ocspVals [1], otherRevVals [2],
 * each optional, explicitly tagged).
 */
public class OptionalTripleTemplate implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	/**
	 * The add order fixes the indices that decode reads: 0 is the SEQUENCE OF CRLs, 1 the OCSP
	 * list, 2 the other revocation info.
	 */
	public OptionalTripleTemplate() {
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0), new SEQUENCE.OF_Template(CrlHolder.getTemplate())));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1), ItemList.getInstance()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2), OtherRevocationInfoFormat.getTemplate()));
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
		// Example: input holding only [1] leaves slot 0 null, so no OptionalTripleFirst is built
		// and the first argument is null, while slot 1's content is cast to ItemList.
		ASN1Value crls = content(seq.elementAt(0));
		return new OptionalTriple(crls == null ? null : new OptionalTripleFirst((SEQUENCE) crls),
				(ItemList) content(seq.elementAt(1)), (OtherRevocationInfoFormat) content(seq.elementAt(2)));
	}

	/**
	 * Returns null for an absent optional element and otherwise returns the content inside the
	 * EXPLICIT tag.
	 */
	private static ASN1Value content(ASN1Value element) {
		return element == null ? null : ((EXPLICIT) element).getContent();
	}
}
