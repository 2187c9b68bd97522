package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Holds one sequence and writes it under whatever tag the caller supplies.
 */
public class ExplicitWrapper implements org.mozilla.jss.asn1.j {

	private ad element;

	public ExplicitWrapper(ad element) {
		// A null element is rejected here so encoding never dereferences null.
		if (element == null) {
			throw new IllegalArgumentException();
		}
		this.element = element;
	}

	public ad getElement() {
		return element;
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
		element.a(taggingTag, out);
	}

	private static ExplicitWrapperTemplate instance = new ExplicitWrapperTemplate();

	public static ExplicitWrapperTemplate getInstance() {
		return instance;
	}

}
