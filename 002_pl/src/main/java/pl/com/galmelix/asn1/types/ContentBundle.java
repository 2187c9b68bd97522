/*
 * Builds a SEQUENCE of a Name, a UTCTime and an optional INTEGER, in that order, when the object
 * is constructed. Encoding writes that prebuilt sequence. Decoding goes through the shared
 * ContentBundleTemplate.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;


public class ContentBundle implements ASN1Value {

	private Name header;
	private UTCTime body;
	private INTEGER trailer;
	private SEQUENCE sequence;

	public ContentBundle(Name header, UTCTime body, INTEGER trailer) {
		sequence = new SEQUENCE();
		this.header = header;
		sequence.addElement(header);

		this.body = body;
		sequence.addElement(body);

		this.trailer = trailer;
		// A null trailer is left out, so the encoded sequence has two elements instead of three.
		if (trailer != null) {
			sequence.addElement(trailer);
		}
	}

	public UTCTime getBody() {
		return body;
	}

	public Name getHeader() {
		return header;
	}

	public INTEGER getTrailer() {
		return trailer;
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
		sequence.encode(taggingTag, out);
	}

	private static ContentBundleTemplate instance = new ContentBundleTemplate();

	public static ContentBundleTemplate getInstance() {
		return instance;
	}

}
