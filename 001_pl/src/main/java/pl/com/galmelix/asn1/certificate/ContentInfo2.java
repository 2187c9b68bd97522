package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;

/**
 * The responder of an OCSP response (RFC 6960 ResponderID, held by TbsData): by name [1]
 * ({@link DataContent}) or by key hash [2] ({@link EncryptedContent}). {@code getTag()} is the
 * context tag TbsData writes around it.
 */
public interface ContentInfo2 extends ASN1Value {
}
