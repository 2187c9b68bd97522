/*
 * Represents a signed structure made of to-be-signed data, a signature algorithm, a signature bit
 * string and an optional list of certificates. It is either built from its parts or parsed from
 * bytes through the shared SignedMessageTemplate. When parsed, the input bytes are kept and encode
 * writes them back unchanged. Otherwise encode assembles a SEQUENCE with the certificates wrapped
 * in an explicit [0] tag, which is the layout the template reads.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class SignedMessage implements Encodable {
	/**
	 * Set only by the parsing constructors; when non-null it takes precedence over the fields in
	 * encode.
	 */
	private byte[] encoded = null;
	private TbsData tbs = null;
	private AlgorithmIdentifier signatureAlgorithm = null;
	private BIT_STRING signature = null;
	private Certificate[] certificates = null;
	private static final Tag TAG = SEQUENCE.TAG;
	private static final SignedMessageTemplate template = new SignedMessageTemplate();

	public SignedMessage(TbsData tbs,
			AlgorithmIdentifier signatureAlgorithm,
			BIT_STRING signature,
			Certificate[] cert) {
		this.tbs = tbs;
		this.signatureAlgorithm = signatureAlgorithm;
		this.signature = signature;
		this.certificates = cert;
	}

	public SignedMessage(OCTET_STRING u) throws InvalidBERException,
			IOException {
		this(u.toByteArray());
	}

	/**
	 * Decodes into a temporary SignedMessage through the template and copies its fields; the
	 * temporary has no stored bytes, but this instance keeps encoded so it can be re-encoded
	 * verbatim.
	 */
	public SignedMessage(byte[] encoded) throws InvalidBERException,
			IOException {
		this.encoded = encoded;
		SignedMessage message = (SignedMessage) getTemplate()
				.decode(new ByteArrayInputStream(encoded));
		this.tbs = message.getTbs();
		this.signatureAlgorithm = message.getSignatureAlgorithm();
		this.signature = message.getSignature();
		this.certificates = message.getCertificates();
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(Tag tag, OutputStream outputstream)
			throws IOException {
		// Cached bytes are written as they are, so the tag argument is ignored on this path.
		if (encoded != null)
			outputstream.write(encoded);
		else {
			SEQUENCE sequence = new SEQUENCE();
			sequence.addElement(tbs);
			sequence.addElement(signatureAlgorithm);
			sequence.addElement(signature);
			// A null array leaves out the [0] element entirely, while an empty array still writes
			// an empty tagged SEQUENCE.
			if (certificates != null) {
				SEQUENCE certificateSequence = new SEQUENCE();
				Certificate[] array = certificates;
				int length = array.length;
				for (int index = 0; index < length; index++) {
					Certificate cert = array[index];
					certificateSequence.addElement(cert);
				}
				sequence.addElement(new EXPLICIT(new Tag(0L),
						certificateSequence));
			}
			sequence.encode(tag, outputstream);
		}
	}

	@Override
	public void encode(OutputStream outputstream) throws IOException {
		encode(TAG, outputstream);
	}

	@Override
	public OCTET_STRING getExtra() {
		return null;
	}

	public TbsData getTbs() {
		return tbs;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public BIT_STRING getSignature() {
		return signature;
	}

	public int getCertificateCount() {
		return certificates == null ? 0 : certificates.length;
	}

	public Certificate[] getCertificates() {
		return certificates;
	}

	/**
	 * Returns null when there are no certificates; an out-of-range index on a non-null array
	 * throws.
	 */
	public Certificate getCertificate(int index) {
		return certificates == null ? null : certificates[index];
	}

	public static SignedMessageTemplate getTemplate() {
		return template;
	}

	static Tag getTagConstant() {
		return TAG;
	}

}
