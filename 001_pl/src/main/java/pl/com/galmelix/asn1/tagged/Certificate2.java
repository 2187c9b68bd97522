/*
 * Certificate2 holds a version, an object identifier, an algorithm identifier and a bit string,
 * and mirrors them into a JSS SEQUENCE built once in the constructor. Both encode methods write
 * that SEQUENCE unchanged. FlowFlags.secondary() at construction decides which elements reach the
 * SEQUENCE, so the getters can report fields that are not encoded. toString reads labels from the
 * static strings table, which is filled when the class loads, and FlowFlags.primary() at call time
 * decides which fields it prints. The reported tag is the universal SEQUENCE tag.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class Certificate2 implements ASN1Value {

	private ENUMERATED				version;
	private OBJECT_IDENTIFIER				algorithm;
	private AlgorithmIdentifier				issuer;
	private BIT_STRING				subject;

	/**
	 * All four fields are stored from the arguments whatever the flag is, and version is always
	 * added as the first element.
	 */
	public Certificate2(final ENUMERATED version,
			final OBJECT_IDENTIFIER algorithm,
			final AlgorithmIdentifier issuer, final BIT_STRING subject) {
		final int flag = FlowFlags.secondary();
		sequence = new SEQUENCE();
		this.version = version;
		this.algorithm = algorithm;
		this.issuer = issuer;
		this.subject = subject;
		sequence = new SEQUENCE();
		sequence.addElement(version);
		// With flag 0 the encoded order is version, then algorithm only if non-null, then issuer
		// and subject; any other flag value leaves version as the only element.
		if (flag == 0) {
			if (algorithm != null) {
				sequence.addElement(algorithm);
			}
			sequence.addElement(issuer);
			sequence.addElement(subject);
		}
	}

	public ENUMERATED getVersion() {
		return version;
	}

	public OBJECT_IDENTIFIER getAlgorithm() {
		return algorithm;
	}

	public AlgorithmIdentifier getIssuer() {
		return issuer;
	}

	public BIT_STRING getSubject() {
		return subject;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// strings[1] opens the text and strings[4] closes it, and each printed field sits between
		// a prefix entry and a suffix entry from the table.
		sb.append(strings[1]);
		final int flag = FlowFlags.primary();
		// The first three fields print only when the primary flag is nonzero and the field is
		// non-null; subject prints whenever it is non-null, with no suffix entry.
		if (flag != 0) {
			if (version != null) {
				sb.append(strings[5]);
				sb.append(version);
				sb.append(strings[6]);
			}
		}
		if (flag != 0) {
			if (algorithm != null) {
				sb.append(strings[0]);
				sb.append(algorithm);
				sb.append(strings[2]);
			}
		}
		if (flag != 0) {
			if (issuer != null) {
				sb.append(strings[7]);
				sb.append(issuer);
				sb.append(strings[2]);
			}
		}
		if (subject != null) {
			sb.append(strings[3]);
			sb.append(subject);
		}
		sb.append(strings[4]);
		return sb.toString();
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		// Writes the SEQUENCE built in the constructor, so the output follows the flag value seen
		// at construction, not the current one.
		sequence.encode(ostream);

	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// Writes the same elements under the caller's tag, for use where this value is implicitly
		// tagged.
		sequence.encode(tag, ostream);

	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	/**
	 * Assigned only in the constructor and the only state that either encode method reads.
	 */
	private SEQUENCE	sequence;
	private final static String	strings[];
	public final static Tag		TAG;

	// Unpacks the encoded string table.
	static {
		final String decoded[] = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\022';
		int pos = -1;
		outer: while (packedLength > 0) {
			int xorBase = 31;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				final char chars[] = part.toCharArray();
				int index = 0;
				do {
					int key;
					switch (index % 7) {
					case 0:
						key = 86;
						break;
					case 1:
						key = 63;
						break;
					case 2:
						key = 32;
						break;
					case 3:
						key = 39;
						break;
					case 4:
						key = 59;
						break;
					case 5:
						key = 9;
						break;
					default:
						key = 31;
						break;
					}
					// Each character is XORed with xorBase combined with a key chosen by its index
					// modulo 7, so the key pattern repeats every seven characters. The first part
					// uses the initial xorBase and later parts use the one set at the end of the
					// inner loop.
					chars[index] = (char) (chars[index] ^ (xorBase ^ key));
					index++;
				} while (index < chars.length);
				// Interned results go into decoded in order, and the char at the advanced position
				// gives the length of the next part.
				final String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					partLength = '\002';
					pos = -1;
					break;
				}
				xorBase = 79;
				pos++;
				part = packed.substring(pos, pos + partLength);
				mode = 0;
			}
		}

		strings = decoded;
		// TAG is set after the table, so getTag returns the universal SEQUENCE tag.
		TAG = SEQUENCE.TAG;
	}
}
