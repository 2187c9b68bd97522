/*
 * Decodes an RFC 5755 ObjectDigestInfo into a Certificate2. The four-slot template is built once
 * per instance and read back by index. The default decode tag comes from Certificate2.TAG.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Template of {@link Certificate2} (RFC 5755 ObjectDigestInfo):
 * <pre>
 * ObjectDigestInfo ::= SEQUENCE {
 *   digestedObjectType ENUMERATED { publicKey (0), publicKeyCert (1), otherObjectTypes (2) },
 *   otherObjectTypeID OBJECT IDENTIFIER OPTIONAL,
 *   digestAlgorithm AlgorithmIdentifier,
 *   objectDigest BIT STRING }
 * </pre>
 */
public class AttributeCodec implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public AttributeCodec() {
		template.addElement(ENUMERATED.getTemplate());
		// The optional OID sits between required fields. The decoder tells it apart by tag,
		// because an OBJECT IDENTIFIER and the AlgorithmIdentifier SEQUENCE have different tags.
		template.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
		template.addElement(AlgorithmIdentifier.getTemplate());
		template.addElement(BIT_STRING.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Certificate2.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
		return decode(Certificate2.TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
		// Index 1 stays null when no OID was present, while the algorithm and digest keep indexes
		// 2 and 3.
		return new Certificate2((ENUMERATED) seq.elementAt(0), (OBJECT_IDENTIFIER) seq.elementAt(1),
				(AlgorithmIdentifier) seq.elementAt(2), (BIT_STRING) seq.elementAt(3));
	}
}
