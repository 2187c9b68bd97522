package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;

/**
 * Encodes a SEQUENCE of an optional explicit [0] version, the content under its own tag, the
 * algorithm, a SEQUENCE of infos and an optional explicit [1] certificate set. SignedDataDecoder
 * reads the fields back by these positions.
 */
public class TbsData implements org.mozilla.jss.asn1.i {

	private static final ax defaultVersion = new ax(0L);

	private ax version;

	private ContentInfo2 content;

	private am algorithm;

	private SignedData2[] infos;

	private org.mozilla.jss.pkix.cert.a[] certificates;

	/**
	 * The constructors leave this null. SignedDataDecoder fills it with the raw bytes of the
	 * decoded structure.
	 */
	public byte[] encoded;

	private static final ah sequenceTag = ac.e;

	private static final SignedDataDecoder decoder = new SignedDataDecoder();

	public byte[] getEncoded() {
		return encoded;
	}

	public TbsData(ax version, ContentInfo2 content, am algorithm,
			SignedData2[] infos, org.mozilla.jss.pkix.cert.a[] certificates) {
		super();
		// A null version falls back to the shared default instance, so encode then leaves out the
		// [0] element.
		this.version = version == null ? defaultVersion : version;
		this.content = content;
		this.algorithm = algorithm;
		this.infos = infos;
		this.certificates = certificates;
	}

	public TbsData(ContentInfo2 content, am algorithm,
			SignedData2[] infos) {
		this(defaultVersion, content, algorithm, infos, null);
	}

	public TbsData(ContentInfo2 content, am algorithm,
			SignedData2[] infos, org.mozilla.jss.pkix.cert.a[] certificates) {
		this(defaultVersion, content, algorithm, infos, certificates);
	}

	@Override
	public ah getTag() {
		return sequenceTag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(null, ostream);

	}

	@Override
	public void encode(ah tag, OutputStream ostream)
			throws IOException {
		ac seq = new ac();
		// the version is written only when it differs from the default
		if (version != defaultVersion)
			seq.a(new J(ah.a(0L), new ax(version)));
		seq.a(new J(content.getTag(), content));
		seq.a(algorithm);
		ac infosSeq = new ac();
		// infos must be non-null here, although the getters treat null as empty. An empty array
		// still writes an empty SEQUENCE.
		for (int i = 0; i < infos.length; i++) {
			infosSeq.a(infos[i]);
		}
		seq.a(infosSeq);
		// A null array leaves out the [1] element entirely. An empty array writes [1] around an
		// empty SEQUENCE.
		if (certificates != null) {
			ac certificeSeq = new ac();
			for (int i = 0; i < certificates.length; i++) {
				certificeSeq.a(certificates[i]);
			}
			seq.a(new J(ah.a(1L), certificeSeq));
		}
		// A null tag keeps the universal SEQUENCE tag.
		if (tag == null) {
			seq.encode(ostream);
		} else {
			seq.encode(tag, ostream);
		}
	}

	public ContentInfo2 getContent() {
		return content;
	}

	public am getAlgorithm() {
		return algorithm;
	}

	public int getInfoCount() {
		return infos == null ? 0 : infos.length;
	}

	public SignedData2 getInfo(int index) {
		return infos == null ? null : infos[index];
	}

	public int getCertificateCount() {
		return certificates == null ? 0 : certificates.length;
	}

	public org.mozilla.jss.pkix.cert.a getCertificate(int index) {
		return certificates == null ? null : certificates[index];
	}

	public static SignedDataDecoder getDecoder() {
		return decoder;
	}

	static ah getSequenceTag() {
		return sequenceTag;
	}

	static ax getDefaultVersion() {
		return defaultVersion;
	}

}
