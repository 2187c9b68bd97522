package pl.com.galmelix.util;

import java.util.Comparator;

/**
 * Orders texts by the Polish alphabet: each letter is placed by its position in the character
 * set given (case ignored), so "ą" follows "a" and "ł" follows "l"; characters outside the set
 * come after it, by code. Texts equal that way are ordered by plain comparison.
 */
public class PolishStringComparator implements Comparator<String> {

	/** Digits, then the Polish alphabet (with q, v, x), lower case. */
	public static final String POLISH_CHARSET = "0123456789a\u0105bc\u0107de\u0119fghijkl\u0142mn\u0144o\u00f3pqrs\u015btuvwxyz\u017a\u017c";

	private final String charset;

	public PolishStringComparator(String charset) {
		ParameterValidator.assertNotNull("charset", charset);
		this.charset = charset;
	}

	/**
	 * Nulls sort before any text, and two nulls are equal.
	 */
	public int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		int length = Math.min(s1.length(), s2.length());
		for (int i = 0; i < length; i++) {
			int w1 = weight(s1.charAt(i));
			int w2 = weight(s2.charAt(i));
			if (w1 != w2) {
				return w1 < w2 ? -1 : 1;
			}
		}
		// When one text is a prefix of the other, the shorter one comes first.
		if (s1.length() != s2.length()) {
			return s1.length() < s2.length() ? -1 : 1;
		}
		// Breaks ties such as "A" and "a" by plain comparison, so that 0 is returned only for
		// equal texts.
		return s1.compareTo(s2);
	}

	private int weight(char c) {
		char lower = Character.toLowerCase(c);
		int index = charset.indexOf(lower);
		// Characters outside the set weigh the set's length plus their code, so they sort after
		// every set character. With POLISH_CHARSET (45 characters), '-' (code 45) weighs 90.
		return index >= 0 ? index : charset.length() + lower;
	}
}
