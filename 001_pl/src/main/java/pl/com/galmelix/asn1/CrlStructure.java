/*
 * Parses a CRL with the JDK's X.509 certificate factory and keeps the parsed CRL's DER bytes
 * beside the X509CRL. The getters read through the JDK object, while both encode methods write the
 * kept bytes unchanged.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A certificate revocation list (RFC 5280 CertificateList), kept in its DER form so it can be
 * written back unchanged into signatures, and read through the JDK's X509CRL.
 */
public class CrlStructure implements ASN1Value {

	private final byte[] encoded;
	private final X509CRL crl;

	private CrlStructure(byte[] encoded, X509CRL crl) {
		this.encoded = encoded;
		this.crl = crl;
	}

	public static CrlStructure decode(byte[] encoded) throws CRLException, CertificateException, InvalidBERException {
		// The first byte must be 0x30, the DER tag of a constructed SEQUENCE; null or empty input
		// fails here, before any parsing.
		if (encoded == null || encoded.length == 0 || encoded[0] != 0x30) {
			throw new InvalidBERException("CRL is not a DER SEQUENCE");
		}
		X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(encoded));
		// The bytes kept are those the JDK reports for the parsed CRL, not the input array itself.
		return new CrlStructure(crl.getEncoded(), crl);
	}

	/** The issuer's distinguished name in RFC 2253 form. */
	public String getIssuer() {
		return crl.getIssuerX500Principal().getName();
	}

	public X509CRL getX509CRL() {
		return crl;
	}

	public byte[] getEncoded() {
		// A copy is returned so callers cannot change the bytes that encode writes.
		return encoded.clone();
	}

	@Override
	public Tag getTag() {
		return SEQUENCE.TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		ostream.write(encoded);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		// The stored bytes already begin with the SEQUENCE tag, so any other implicit tag is
		// refused rather than written incorrectly.
		if (!SEQUENCE.TAG.equals(implicitTag)) {
			throw new IOException("A CRL is encoded only with its own tag");
		}
		ostream.write(encoded);
	}
}
