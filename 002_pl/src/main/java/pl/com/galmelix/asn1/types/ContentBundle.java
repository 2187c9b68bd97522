package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;

/**
 * Sequence of header, body and optional trailer, written in that order.
 */
public class ContentBundle implements org.mozilla.jss.asn1.j {

	private org.mozilla.jss.d.c.l header;
	private ao body;
	private ay trailer;
	private ad sequence;

	public ContentBundle(org.mozilla.jss.d.c.l header, ao body, ay trailer) {
		sequence = new ad();
		this.header = header;
		// Header and body are added even when null; only the trailer is left out when absent.
		sequence.a(header);

		this.body = body;
		sequence.a(body);

		this.trailer = trailer;
		if (trailer != null) {
			sequence.a(trailer);
		}
	}

	public ao getBody() {
		return body;
	}

	public org.mozilla.jss.d.c.l getHeader() {
		return header;
	}

	public ay getTrailer() {
		return trailer;
	}

	static ai tag = ad.e;

	@Override
	public ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream out) throws IOException {
		a(tag, out);
	}

	@Override
	public void a(ai taggingTag, OutputStream out) throws IOException {
		sequence.a(taggingTag, out);
	}

	private static ContentBundleTemplate instance = new ContentBundleTemplate();

	public static ContentBundleTemplate getInstance() {
		return instance;
	}

}
