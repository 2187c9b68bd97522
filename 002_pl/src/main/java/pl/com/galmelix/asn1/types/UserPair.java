package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.asn1.DigestAlgorithmIdentifier;

/**
 * Pairs a choice value with an optional digest algorithm identifier.
 */
public class UserPair implements org.mozilla.jss.asn1.j {

	private ad sequence;
	private ChoiceValue first;
	private DigestAlgorithmIdentifier second;

	public UserPair(ChoiceValue first, DigestAlgorithmIdentifier second) {
		sequence = new ad();
		// The first component is always added, even if null.
		sequence.a(first);
		this.first = first;
		// The second is added and stored only when present, so getSecond returns null otherwise.
		if (second != null) {
			sequence.a(second);
			this.second = second;
		}
	}
	
	public ChoiceValue getFirst() {
		return first;
	}
	
	public DigestAlgorithmIdentifier getSecond() {
		return second;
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


	private static UserPairTemplate instance = new UserPairTemplate();
	public static UserPairTemplate getInstance() {
		return instance;
	}
	
}
