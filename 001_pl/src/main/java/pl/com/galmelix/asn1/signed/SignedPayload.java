package pl.com.galmelix.asn1.signed;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


/**
 * A content sequence with two optional time windows tagged [0] and [1].
 * 
 */
public class SignedPayload implements ASN1Value {

	public final static Tag TAG = SEQUENCE.TAG;

	private SEQUENCE body;
	private SEQUENCE content;
	private TimeWindow first;
	private TimeWindow second;
	
	private static final String[] STRINGS;

	// Encoded text pieces, decoded once at class load.
	static {
		String[] strings = new String[7];
		int count = decodeSegment("", '\u0010', 114, strings, 0);
		decodeSegment("", '\t', 69, strings, count);
		STRINGS = strings;
	}

	// Builds the encoded sequence from the content and the optional time windows.
	public SignedPayload(SEQUENCE content, TimeWindow first, TimeWindow second) {
		boolean enabled = Guard.isEnabled();

	//	  SignedPayload ::= SEQUENCE {
	//	     content SEQUENCE,
	//	     first [0] TimeWindow OPTIONAL,
	//	     second [1] TimeWindow OPTIONAL
	//	}
		this.content = content;
		this.first = first;
		this.second = second;
		body = new SEQUENCE();
		body.addElement(content);
		TimeWindow checked = first;
		if (enabled) {
			if (first != null) {
				body.addElement(new Tag(0l), first);
			}
			checked = second;
		}
		if (checked != null) {
			body.addElement(new Tag(1l), second);
		}
	}

	public void encode(OutputStream ostream) throws IOException {
		body.encode(ostream);
	}
	
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		body.encode(tag, ostream);
	}

	public Tag getTag() {
		return TAG;
	}

	// Returns the content sequence.
	public SEQUENCE getContent() {
		return content;
	}
	
	public TimeWindow getFirst() {
		return first;
	}
	
	public TimeWindow getSecond() {
		return second;
	}

	public String toString() {
		boolean active = Guard.isActive();
		StringBuilder out = new StringBuilder();
		out.append(STRINGS[0]);
		TimeWindow checked = first;
		if (!active) {
			if (content != null) {
				out.append(STRINGS[5]);
				out.append(content);
				out.append(STRINGS[1]);
			}
			if (first != null) {
				out.append(STRINGS[3]);
				out.append(first);
				out.append(STRINGS[4]);
			}
			checked = second;
		}
		if (checked != null) {
			out.append(STRINGS[6]);
			out.append(second);
		}
		out.append(STRINGS[2]);
		return out.toString();
	}

	// Decodes the length-prefixed chunks of one segment into the array, starting at the given index.
	private static int decodeSegment(String segment, int firstLength, int key, String[] out, int count) {
		int start = 0;
		int length = firstLength;
		while (segment.length() > 0) {
			out[count++] = decodeChunk(segment.substring(start, start + length), key);
			start += length;
			if (start >= segment.length()) {
				return count;
			}
			length = segment.charAt(start);
			start++;
		}
		return count;
	}

	// Decodes one chunk with the key and the cycle of masks.
	private static String decodeChunk(String chunk, int key) {
		int[] masks = {18, 62, 30, 32, 63, 50, 35};
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
