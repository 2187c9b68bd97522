/*
 * Wraps a SEQUENCE whose elements are read back as SignedMessage objects and encodes that sequence
 * directly. A shared ItemListTemplate serves as its decoder.
 */
package pl.com.galmelix.asn1.types;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.certificate.SignedMessage;
import java.io.IOException;
import java.io.OutputStream;


/**
 * Wraps a sequence whose elements are all expected to be SignedMessage.
 */
public class ItemList implements ASN1Value {
	private SEQUENCE sequence;

	public SEQUENCE getSequence() {
		return sequence;
	}

	/**
	 * Copies elements into a new array; a non-SignedMessage entry throws ClassCastException.
	 */
	public SignedMessage[] getItems() {
		// The array matches the sequence's size and order, so a sequence of three messages gives
		// r[0] to r[2].
		SignedMessage[] r = new SignedMessage[sequence.size()];
		for (int i = 0; i < sequence.size(); i++) {
			r[i] = (SignedMessage) sequence.elementAt(i);
		}
		return r;
	}

	/**
	 * The sequence is stored without checks, and a null sequence makes getItems and encode throw
	 * NullPointerException.
	 */
	public ItemList(SEQUENCE sequence) {
		this.sequence = sequence;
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

	private static ItemListTemplate instance = new ItemListTemplate();

	public static ItemListTemplate getInstance() {
		return instance;
	}
}
