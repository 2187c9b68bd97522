/*
 * Fills five constant element names once, at class load. It runs a two-pass decoding loop over
 * packed text, then assigns the decoded slots to the constants in a fixed order that does not
 * follow slot order.
 */
package pl.com.galmelix.xml;

public class XmlElements {

	public static final String ELEMENT_A;

	public static final String ELEMENT_B;

	public static final String ELEMENT_C;

	public static final String ELEMENT_D;

	public static final String ELEMENT_E;
	
	// Decodes the packed element names
	static {
		// Each character is XORed with the current pass seed and with this key, which repeats
		// every seven positions. After each chunk, the next character gives the length of the
		// following chunk.
		final int[] key = {43, 111, 97, 77, 9, 85, 84};
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int chunkLength = 8;
		int seed = 51;
		boolean lastPart = false;
		int pos = -1;
		while (packed.length() > 0) {
			pos++;
			char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chunk[index] ^= seed ^ key[index % 7];
				index++;
			} while (index < chunk.length);
			decoded[count++] = new String(chunk).intern();
			if ((pos += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// The second pass uses its own text, seed and first chunk length, and the loop ends
			// once that pass is used up.
			lastPart = true;
			packed = "";
			chunkLength = 6;
			seed = 108;
			pos = -1;
		}
		ELEMENT_D = decoded[1];
		ELEMENT_A = decoded[4];
		ELEMENT_C = decoded[3];
		ELEMENT_B = decoded[0];
		ELEMENT_E = decoded[2];
	}
}
