/*
 * Builds shared HTML styling constants once, when the class is first loaded: a static initializer
 * turns encoded text into strings and uses them with boolean flags to create one align setting and
 * four text settings, which stay fixed in public static fields.
 */
package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.util.html.HTMLAlignAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class HtmlAttributes {

	public static final HTMLAlignAttributes alignAttributes;
	public static final HTMLTextAttributes textAttributes;
	public static final HTMLTextAttributes emphasisAttributes;
	public static final HTMLTextAttributes headerAttributes;
	public static final HTMLTextAttributes titleAttributes;

	/**
	 * The private constructor keeps this constants-only class from being instantiated.
	 */
	private HtmlAttributes() {}
	
	static {
		// Slots are filled in decoding order; slot 1 feeds the align setting, slot 2 the header
		// and slot 0 the title.
		String[] localStrings = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = 4;
		for (int o = -1; encodedLength > 0;) {
			o++;
			char[] chars = encoded.substring(o, o + chunkLength).toCharArray();
			int x = 0;
			do {
				int key;
				switch (x % 7) {
					case 0:
						key = 39;
						break;
					case 1:
						key = 106;
						break;
					case 2:
						key = 31;
						break;
					case 3:
						key = 70;
						break;
					case 4:
						key = 99;
						break;
					case 5:
						key = 4;
						break;
					default:
						key = 110;
						break;
				}
				// Each char is XORed with 65 and a key chosen by its position modulo seven.
				chars[x] = (char)(chars[x] ^ (65 ^ key));
				x++;
			} while (x < chars.length);
			localStrings[count++] = new String(chars).intern();
			if ((o += chunkLength) >= encodedLength) break;
			// Every chunk after the first reads its length from the char that follows the previous
			// chunk.
			chunkLength = encoded.charAt(o);
		}
		alignAttributes = new HTMLAlignAttributes(localStrings[1]);
		textAttributes = new HTMLTextAttributes(true);
		emphasisAttributes = new HTMLTextAttributes(false, true);
		headerAttributes = new HTMLTextAttributes(localStrings[2], true, true);
		titleAttributes = new HTMLTextAttributes(localStrings[0], true, true);
	}
}
