/*
 * Builds a SEQUENCE of a ChoiceValue followed by an optional IssuerSerial and encodes that
 * prebuilt sequence. A shared UserPairTemplate serves as its decoder.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;


import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.IssuerSerial;

public class UserPair implements ASN1Value {

	private SEQUENCE sequence;
	private ChoiceValue first;
	private IssuerSerial second;

	public UserPair(ChoiceValue first, IssuerSerial second) {
		sequence = new SEQUENCE();
		// The first component is always added as element zero.
		sequence.addElement(first);
		this.first = first;
		// A null second is left out of the encoding, and getSecond then returns null.
		if (second != null) {
			sequence.addElement(second);
			this.second = second;
		}
	}
	
	public ChoiceValue getFirst() {
		return first;
	}
	
	public IssuerSerial getSecond() {
		return second;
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


	private static UserPairTemplate instance = new UserPairTemplate();
	public static UserPairTemplate getInstance() {
		return instance;
	}
	
}
