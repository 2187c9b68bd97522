/*
 * TaggedTriple pairs a SEQUENCE, an INTEGER and an optional BIT_STRING with the JSS SEQUENCE that
 * encodes them in that order. TaggedChain carries it as its [0] element, and TaggedTripleDecoder
 * rebuilds it from the same layout. The constructor uses FlowFlags.primary() to decide whether the
 * third value is kept. toString uses the same flag, with labels from the static strings table, to
 * choose which fields print.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedTriple implements ASN1Value {

	public final static Tag	TAG;

	private SEQUENCE				sequence;

	private SEQUENCE				first;
	private INTEGER				second;
	private BIT_STRING				third;

	public SEQUENCE getFirst() {
		return first;
	}

	public INTEGER getSecond() {
		return second;
	}

	public BIT_STRING getThird() {
		return third;
	}

	/**
	 * first and second are always stored and added, in that order, before the third is considered.
	 */
	public TaggedTriple(final SEQUENCE first, final INTEGER second, final BIT_STRING third) {
		final int flag = FlowFlags.primary();
		sequence = new SEQUENCE();
		this.first = first;
		this.second = second;
		this.sequence.addElement(first);
		this.sequence.addElement(second);
		// With a nonzero flag, a null third ends construction with two elements and a null field,
		// and a non-null third is stored and added. With flag 0 the field stays null, but the
		// argument is still added as the third element.
		if (flag != 0) {
			if (third == null) {
				return;
			}
			this.third = third;
		}
		this.sequence.addElement(third);
	}

	@Override
	public void encode(final OutputStream os) throws IOException {
		// Writes the elements collected in the constructor; the fields are not read again here.
		sequence.encode(os);
	}

	@Override
	public void encode(final Tag tag, final OutputStream os) throws IOException {
		sequence.encode(tag, os);
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public String toString() {
		final int flag = FlowFlags.primary();
		final StringBuilder sb = new StringBuilder();
		// strings[1] opens the text and strings[6] closes it, and first and second print only with
		// a nonzero flag.
		sb.append(strings[1]);
		if (flag != 0) {
			if (first != null) {
				sb.append(strings[4]);
				sb.append(first);
				sb.append(strings[3]);
			}
		}
		if (flag != 0) {
			if (second != null) {
				sb.append(strings[2]);
				sb.append(second);
				sb.append(strings[5]);
			}
		}
		// third prints whenever it was stored, which never happens on the flag-0 construction path
		// because the field stays null there.
		if (third != null) {
			sb.append(strings[0]);
			sb.append(third);
		}
		sb.append(strings[6]);
		return sb.toString();
	}

	private static final String	strings[];

	// Unpacks the encoded string table.
	static {
		final String decoded[] = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\n';
		int pos = -1;
		outer: while (packedLength > 0) {
			int xorBase = 17;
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
						key = 64;
						break;
					case 1:
						key = 104;
						break;
					case 2:
						key = 11;
						break;
					case 3:
						key = 78;
						break;
					case 4:
						key = 78;
						break;
					case 5:
						key = 95;
						break;
					default:
						key = 80;
						break;
					}
					// Each character is XORed with xorBase combined with a key chosen by its index
					// modulo 7, and later parts switch to the xorBase set after the first part.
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
				xorBase = 65;
				pos++;
				part = packed.substring(pos, pos + partLength);
				mode = 0;
			}
		}

		strings = decoded;
		// TAG is set after the strings table, giving the universal SEQUENCE tag used by getTag and
		// the decoder's tagMatch.
		TAG = SEQUENCE.TAG;
	}
}
