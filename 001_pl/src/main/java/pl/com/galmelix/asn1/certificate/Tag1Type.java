/*
 * Holds a GeneralizedTime and an optional ENUMERATED and encodes them as a SEQUENCE, with the
 * ENUMERATED wrapped in explicit tag [0] when it is set. When no tag is given, encode writes under
 * context tag [1] from getTag, not the SEQUENCE tag that getDefaultTag returns.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


public class Tag1Type implements Choice {

	private static final Tag sequenceTag = SEQUENCE.TAG;

	private GeneralizedTime algorithm;

	private ENUMERATED content;

	private static final ExtensionDecoder decoder = new ExtensionDecoder();

	public ENUMERATED getContent() {
		return content;
	}

	public void setContent(ENUMERATED content) {
		this.content = content;
	}

	public Tag1Type(GeneralizedTime algorithm) {
		super();
		this.algorithm = algorithm;
	}

	@Override
	public Tag getTag() {
		return Tag.get(1L);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(algorithm);
		// When content is null only the time is written, so the sequence has a single element.
		if (content != null)
			seq.addElement(new EXPLICIT(new Tag(0L), content));
		seq.encode(tag, ostream);
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	public GeneralizedTime getAlgorithm() {
		return algorithm;
	}

	public static ExtensionDecoder getDecoder() {
		return decoder;
	}

	static Tag getDefaultTag() {
		return sequenceTag;
	}

}
