/*
 * Wraps a required SEQUENCE and encodes it unchanged, with the SEQUENCE tag or a caller-supplied
 * tag. A shared ImplicitWrapperTemplate serves as its decoder.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


public class ImplicitWrapper implements ASN1Value {

	private SEQUENCE element;

	public ImplicitWrapper(SEQUENCE element) {
		// Rejecting null here means encode never meets a missing element.
		if (element == null) {
			throw new IllegalArgumentException();
		}
		this.element = element;
	}

	public SEQUENCE getElement() {
		return element;
	}

	static Tag tag = SEQUENCE.TAG;

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(tag, out);
	}

	@Override
	public void encode(Tag taggingTag, OutputStream out) throws IOException {
		element.encode(taggingTag, out);
	}

	private static ImplicitWrapperTemplate instance = new ImplicitWrapperTemplate();

	public static ImplicitWrapperTemplate getInstance() {
		return instance;
	}

}
