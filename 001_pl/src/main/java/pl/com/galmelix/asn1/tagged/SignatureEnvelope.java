package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * A signed attribute certificate (RFC 5755):
 * <pre>
 * AttributeCertificate ::= SEQUENCE {
 *   acinfo AttributeCertificateInfo,
 *   signatureAlgorithm AlgorithmIdentifier,
 *   signatureValue BIT STRING }
 * </pre>
 */
public class SignatureEnvelope implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	private final CertRecord info;
	private final AlgorithmIdentifier algorithm;
	private final byte[] signature;

	public SignatureEnvelope(CertRecord info, AlgorithmIdentifier algorithm, byte[] signature) {
		this.info = info;
		this.algorithm = algorithm;
		this.signature = signature;
	}

	public CertRecord getInfo() {
		return info;
	}

	public AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}

	public byte[] getSignature() {
		return signature;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(info);
		seq.addElement(algorithm);
		seq.addElement(new BIT_STRING(signature, 0));
		seq.encode(implicitTag, ostream);
	}
}
