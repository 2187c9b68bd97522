package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;

/**
 * An ASN.1 value that may carry extra data beside its own encoding.
 */
public interface Encodable extends ASN1Value {

	/**
	 * Extra data kept beside the value's own encoding.
	 */
	OCTET_STRING getExtra();
}
