/*
 * Carries the parsed fields of a signed-data structure and writes them back out as a SEQUENCE.
 * Values come either from the constructors or from the shared SignedDataDecoder, which also fills
 * the public encoded field with the bytes it read. Values built through a constructor keep encoded
 * null until something sets it. The accessors treat a null infos or certificates array as empty.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;


public class TbsData implements ASN1Value {

	private static final INTEGER defaultVersion = new INTEGER(0L);

	private INTEGER version;

	private ContentInfo2 content;

	private GeneralizedTime algorithm;

	private SignedData2[] infos;

	private Extension[] certificates;

	public byte[] encoded;

	private static final Tag sequenceTag = SEQUENCE.TAG;

	private static final SignedDataDecoder decoder = new SignedDataDecoder();

	public byte[] getEncoded() {
		return encoded;
	}

	public TbsData(INTEGER version, ContentInfo2 content, GeneralizedTime algorithm,
			SignedData2[] infos, Extension[] certificates) {
		super();
		// A null version falls back to the shared default instance, which encode later recognizes
		// by identity.
		this.version = version == null ? defaultVersion : version;
		this.content = content;
		this.algorithm = algorithm;
		this.infos = infos;
		this.certificates = certificates;
	}

	public TbsData(ContentInfo2 content, GeneralizedTime algorithm,
			SignedData2[] infos) {
		this(defaultVersion, content, algorithm, infos, null);
	}

	public TbsData(ContentInfo2 content, GeneralizedTime algorithm,
			SignedData2[] infos, Extension[] certificates) {
		this(defaultVersion, content, algorithm, infos, certificates);
	}

	@Override
	public Tag getTag() {
		return sequenceTag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(null, ostream);

	}

	@Override
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {
		// The version check below compares object identity, so only the shared default is left
		// out; a separately created INTEGER of zero, such as one from the decoder, is still
		// written under [0].
		SEQUENCE seq = new SEQUENCE();
		// the version is written only when it differs from the default
		if (version != defaultVersion)
			seq.addElement(new EXPLICIT(Tag.get(0L), new INTEGER(version)));
		// content and infos must be non-null here; content is wrapped in an explicit tag equal to
		// its own tag.
		seq.addElement(new EXPLICIT(content.getTag(), content));
		seq.addElement(algorithm);
		SEQUENCE infosSeq = new SEQUENCE();
		for (int i = 0; i < infos.length; i++) {
			infosSeq.addElement(infos[i]);
		}
		seq.addElement(infosSeq);
		if (certificates != null) {
			SEQUENCE certificeSeq = new SEQUENCE();
			for (int i = 0; i < certificates.length; i++) {
				certificeSeq.addElement(certificates[i]);
			}
			seq.addElement(new EXPLICIT(Tag.get(1L), certificeSeq));
		}
		// A null tag, as passed by the one-argument encode, keeps the SEQUENCE's own universal
		// tag.
		if (tag == null) {
			seq.encode(ostream);
		} else {
			seq.encode(tag, ostream);
		}
	}

	public ContentInfo2 getContent() {
		return content;
	}

	public GeneralizedTime getAlgorithm() {
		return algorithm;
	}

	public int getInfoCount() {
		return infos == null ? 0 : infos.length;
	}

	/**
	 * When infos exists, an index outside 0 to getInfoCount() minus one throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public SignedData2 getInfo(int index) {
		return infos == null ? null : infos[index];
	}

	public int getCertificateCount() {
		return certificates == null ? 0 : certificates.length;
	}

	public Extension getCertificate(int index) {
		return certificates == null ? null : certificates[index];
	}

	public static SignedDataDecoder getDecoder() {
		return decoder;
	}

	static Tag getSequenceTag() {
		return sequenceTag;
	}

	static INTEGER getDefaultVersion() {
		return defaultVersion;
	}

}
