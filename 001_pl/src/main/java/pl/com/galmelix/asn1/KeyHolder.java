package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A public key written as its X.509 SubjectPublicKeyInfo, in place of a decoded SubjectPublicKeyInfo
 * (a certification request's key, CertUtils.newRequestForHolder).
 */
public class KeyHolder implements ASN1Value {

	private final byte[] encoded;

	public KeyHolder(PublicKey key) {
		// For a key that encodes in X.509 form, these bytes are a complete DER
		// SubjectPublicKeyInfo with its SEQUENCE tag, so they are written as they are.
		this.encoded = key.getEncoded();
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
		// The stored bytes carry their own SEQUENCE tag and cannot be retagged, so only that tag
		// is allowed.
		if (!SEQUENCE.TAG.equals(implicitTag)) {
			throw new IOException("A SubjectPublicKeyInfo is encoded only with its own tag");
		}
		ostream.write(encoded);
	}
}
