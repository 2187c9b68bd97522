package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Wraps a sequence whose elements are all expected to be ItemListElement.
 */
public class ItemList implements org.mozilla.jss.asn1.j {
	private ad sequence;

	public ad getSequence() {
		return sequence;
	}

	/**
	 * Copies elements into a new array; a non-ItemListElement entry throws ClassCastException.
	 */
	public ItemListElement[] getItems() {
		ItemListElement[] r = new ItemListElement[sequence.a_4()];
		for (int i = 0; i < sequence.a_4(); i++) {
			r[i] = (ItemListElement) sequence.a(i);
		}
		return r;
	}

	/**
	 * The sequence is stored by reference, so later changes to it show in getItems and encoding.
	 */
	public ItemList(ad sequence) {
		this.sequence = sequence;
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

	private static ItemListTemplate instance = new ItemListTemplate();

	public static ItemListTemplate getInstance() {
		return instance;
	}
}
