package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ay;

/**
 * A Choice alternative marked by context tag [1]. Its body is a SEQUENCE of the algorithm and an
 * optional [0] content.
 */
public class Tag1Type implements Choice {

	private static final ah sequenceTag = ac.e;

	private am algorithm;

	private ay content;

	private static final Tag1TypeDecoder decoder = new Tag1TypeDecoder();

	public ay getContent() {
		return content;
	}

	public void setContent(ay content) {
		this.content = content;
	}

	public Tag1Type(am algorithm) {
		super();
		this.algorithm = algorithm;
	}

	@Override
	public ah getTag() {
		return ah.a(1L);
	}

	@Override
	public void encode(ah tag, OutputStream ostream) throws IOException {
		ac seq = new ac();
		seq.a(algorithm);
		// A null content leaves out the [0] element.
		if (content != null)
			seq.a(new J(new ah(0L), content));
		seq.encode(tag, ostream);
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		// The default encoding uses tag [1], not the universal SEQUENCE tag that getDefaultTag
		// returns.
		encode(getTag(), ostream);
	}

	public am getAlgorithm() {
		return algorithm;
	}

	public static Tag1TypeDecoder getDecoder() {
		return decoder;
	}

	static ah getDefaultTag() {
		return sequenceTag;
	}

}
