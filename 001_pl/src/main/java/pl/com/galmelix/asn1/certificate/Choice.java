package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;

/**
 * The status of one certificate in an OCSP response (RFC 6960 CertStatus, held by SignedData2):
 * good [0] ({@link Tag0Type}), revoked [1] ({@link Tag1Type}), unknown [2] ({@link ExtensionTemplate}).
 */
public interface Choice extends ASN1Value {
}
