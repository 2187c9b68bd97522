/*
 * TaggedChain wraps three parts and builds the JSS SEQUENCE that both encode methods write: a
 * SEQUENCE, a TaggedTriple under context tag [0] and a Certificate2 under context tag [1].
 * TaggedChainDecoder builds instances from the same layout, with the two tagged parts optional.
 * The constructor calls FlowFlags.secondary() to decide which fields are kept and which elements
 * are added. toString calls FlowFlags.primary() and takes its labels from the static table filled
 * when the class loads.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedChain implements ASN1Value {
	public final static Tag TAG;

	private SEQUENCE sequence;

	private SEQUENCE first;
	private TaggedTriple inner;
	private Certificate2 last;

	/**
	 * first is stored in every case; inner and last are stored only on the flag-0 path, and their
	 * null checks read the fields just assigned.
	 */
	public TaggedChain(SEQUENCE first, TaggedTriple inner, Certificate2 last) {
		final int flag = FlowFlags.secondary();
		sequence = new SEQUENCE();
		sequence = new SEQUENCE();
		this.first = first;
		// With flag 0 each part is added only if non-null, so an absent part leaves no element and
		// the [0] and [1] tags still tell the optional elements apart.
		if (flag == 0) {
			if (first != null)
				sequence.addElement(first);
			this.inner = inner;
		}
		if (flag == 0) {
			if (this.inner != null)
				sequence.addElement(new Tag(0L), inner);
			this.last = last;
		}
		// With a nonzero flag, inner and last stay null, and only the last argument is added,
		// tagged [1], with no null check.
		if (flag == 0) {
			if (this.last != null)
				sequence.addElement(new Tag(1L), last);
		} else
			sequence.addElement(new Tag(1L), last);
	}

	@Override
	public void encode(java.io.OutputStream os) throws IOException {

		sequence.encode(os);
	}

	@Override
	public void encode(Tag expectedTag, java.io.OutputStream os)
			throws IOException {
		sequence.encode(expectedTag, os);

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		final int flag = FlowFlags.primary();
		// The text starts with the runtime class name, so a subclass prints its own name.
		sb.append(getClass().getName());
		sb.append(labels[0]);
		// first and inner print only when the primary flag is nonzero; last prints whenever it is
		// non-null.
		if (flag != 0) {
			if (first != null) {
				sb.append(labels[1]);
				sb.append(first);
				sb.append(labels[5]);
			}
		}

		if (flag != 0) {
			if (inner != null) {
				sb.append(labels[6]);
				sb.append(inner);
				sb.append(labels[2]);
			}
		}
		if (last != null) {
			sb.append(labels[4]);
			sb.append(last);
		}
		sb.append(labels[3]);
		return sb.toString();
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	/**
	 * Returns the SEQUENCE that encode writes, so elements added through this reference change the
	 * encoding.
	 */
	public SEQUENCE getSequence() {
		return sequence;
	}

	public SEQUENCE getFirst() {
		return first;
	}

	public TaggedTriple getInner() {
		return inner;
	}

	public Certificate2 getLast() {
		return last;
	}

	private final static String[] labels;

	// Unpacks the encoded string table.
	static {
		final String decoded[] = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\004';
		int pos = -1;
		outer: while (packedLength > 0) {
			int xorBase = 57;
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
						key = 92;
						break;
					case 1:
						key = 36;
						break;
					case 2:
						key = 120;
						break;
					case 3:
						key = 87;
						break;
					case 4:
						key = 13;
						break;
					case 5:
						key = 110;
						break;
					default:
						key = 43;
						break;
					}
					// Each character is XORed with xorBase combined with a key picked by its index
					// modulo 7, and later parts use the xorBase set at the end of the inner loop.
					chars[index] = (char) (chars[index] ^ (xorBase ^ key));
					index++;
				} while (index < chars.length);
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
				xorBase = 30;
				pos++;
				part = packed.substring(pos, pos + partLength);
				mode = 0;
			}
		}

		labels = decoded;
		// TAG is assigned after the label table, so getTag and TaggedChainDecoder.tagMatch use the
		// universal SEQUENCE tag.
		TAG = SEQUENCE.TAG;
	}
}
