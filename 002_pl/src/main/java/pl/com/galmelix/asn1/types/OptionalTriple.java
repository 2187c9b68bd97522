package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Sequence of three optional components under context tags 0, 1 and 2.
 */
public class OptionalTriple implements org.mozilla.jss.asn1.j {

	private ad sequence;
	private OptionalTripleFirst first;
	private ItemList second;
	private OptionalTripleThird third;

	public OptionalTripleFirst getFirst() {
		return first;
	}

	public ItemList getSecond() {
		return second;
	}
	
	public OptionalTripleThird getThird() {
		return third;
	}

	/**
	 * All three may be null, which gives an empty sequence.
	 */
	public OptionalTriple(OptionalTripleFirst first, ItemList second,
			OptionalTripleThird third) {
		sequence = new ad();
		// Fields are stored even when null, so getters return null for absent components.
		this.first = first;
		this.second = second;
		this.third = third;
		// Absent components are skipped, so present ones keep tags matching their position.
		if (first != null) {
			sequence.a(new K(new ai(0), first));
		}
		if (second != null) {
			sequence.a(new K(new ai(1), second));
		}
		if (third != null) {
			sequence.a(new K(new ai(2), third));
		}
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

	private static OptionalTripleTemplate instance = new OptionalTripleTemplate();

	public static OptionalTripleTemplate getInstance() {
		return instance;
	}

}
