/*
 * Wraps an already built SEQUENCE of CRLs so it can stand as a single ASN.1 value. Both encode
 * methods delegate to that sequence; the tagged one lets a caller replace the SEQUENCE tag.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.CrlHolder;

/**
 * The crlVals of RFC 5126 RevocationValues: SEQUENCE OF CertificateList (each element a {@link CrlHolder}).
 */
public class OptionalTripleFirst implements ASN1Value {

	private final SEQUENCE crls;

	public OptionalTripleFirst(SEQUENCE crls) {
		this.crls = crls;
	}

	/**
	 * Returns the wrapped sequence itself, so changes made to it change what encode writes.
	 */
	public SEQUENCE getCrls() {
		return crls;
	}

	@Override
	public Tag getTag() {
		return SEQUENCE.TAG;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		crls.encode(out);
	}

	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		crls.encode(tag, out);
	}
}
