/*
 * Decodes a two-element SEQUENCE, an object identifier followed by an OCTET STRING, into a
 * TypeValuePair. The type and the raw value are passed on undecoded. The default tag comes from
 * TypeValuePair.getTagType.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of TypeValuePair: SEQUENCE { type OBJECT IDENTIFIER, value OCTET STRING } (the OCSP ResponseBytes).
 */
public class TypeValueDecoder implements ASN1Template {

	private final SEQUENCE.Template seqt;

	public TypeValueDecoder() {
		seqt = new SEQUENCE.Template();
		// Both elements are required and read back by index, the OID at 0 and the octets at 1.
		seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
		seqt.addElement(OCTET_STRING.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return TypeValuePair.getTagType().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(TypeValuePair.getTagType(), istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
		// The OCTET STRING is kept as raw bytes; interpreting them according to the OID is left to
		// later code.
		return new TypeValuePair((OBJECT_IDENTIFIER) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
	}
}
