package pl.com.galmelix.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Text helpers: emptiness, replacing, padding, splitting into tokens and joining.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** True when the text is null or has no characters. */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** True when the text has at least one character. */
	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * Compares two texts; two nulls are equal, a null and a text are not.
	 *
	 * @param caseSensitive false compares ignoring case
	 */
	public static boolean equals(String a, String b, boolean caseSensitive) {
		if (a == null || b == null) {
			return a == b;
		}
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	/** Replaces every occurrence of {@code pattern} in {@code text} with {@code replacement}. */
	public static String replace(String text, String pattern, String replacement) {
		// An empty pattern would be found at the same index again and again, so the text is
		// returned unchanged.
		if (text == null || pattern == null || pattern.length() == 0) {
			return text;
		}
		// A null replacement removes every occurrence.
		if (replacement == null) {
			replacement = "";
		}
		StringBuilder result = new StringBuilder(text.length());
		int start = 0;
		int index;
		while ((index = text.indexOf(pattern, start)) >= 0) {
			result.append(text, start, index).append(replacement);
			// The search resumes after the match, so replaced text is never scanned again. "aaa"
			// with "aa" replaced by "b" gives "ba".
			start = index + pattern.length();
		}
		result.append(text.substring(start));
		return result.toString();
	}

	/** Pads the text on the left with {@code ch} up to {@code length} characters. */
	public static String fillLeft(String text, int length, char ch) {
		if (text == null) {
			text = "";
		}
		StringBuilder result = new StringBuilder(Math.max(length, text.length()));
		// Text already as long as the length, or longer, is returned whole and never cut.
		// fillLeft("7", 3, '0') gives "007".
		for (int i = text.length(); i < length; i++) {
			result.append(ch);
		}
		return result.append(text).toString();
	}

	/** Pads the text on the right with {@code ch} up to {@code length} characters. */
	public static String fillRight(String text, int length, char ch) {
		if (text == null) {
			text = "";
		}
		StringBuilder result = new StringBuilder(Math.max(length, text.length())).append(text);
		// As in fillLeft, longer text is kept whole.
		for (int i = text.length(); i < length; i++) {
			result.append(ch);
		}
		return result.toString();
	}

	/** Splits the text at any of the delimiter characters (empty tokens dropped). */
	public static String[] toTokenArray(String text, String delimiters) {
		List<String> list = toTokenList(text, delimiters);
		return list.toArray(new String[list.size()]);
	}

	/** Splits the text at any of the delimiter characters (empty tokens dropped). */
	public static List<String> toTokenList(String text, String delimiters) {
		List<String> result = new ArrayList<String>();
		if (text != null) {
			// StringTokenizer drops empty tokens, so "a,,b" with "," gives [a, b]. Null text gives
			// an empty list.
			StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
			while (tokenizer.hasMoreTokens()) {
				result.add(tokenizer.nextToken());
			}
		}
		return result;
	}

	/** Joins the elements' texts, {@code separator} between each two. */
	public static String toString(Collection<?> elements, String separator) {
		StringBuilder result = new StringBuilder();
		if (elements != null) {
			for (Iterator<?> it = elements.iterator(); it.hasNext();) {
				result.append(it.next());
				// A null separator joins the elements with nothing between them. Null elements
				// appear as "null".
				if (it.hasNext() && separator != null) {
					result.append(separator);
				}
			}
		}
		return result.toString();
	}

	/** The text's bytes in the platform's default encoding. */
	public static byte[] toBytes(String text) {
		// The default encoding differs between systems, so these bytes may not read back the same
		// elsewhere.
		return text == null ? null : text.getBytes();
	}

	/** The text's bytes in the given encoding (null: the platform's default). */
	public static byte[] toBytes(String text, String encoding) throws UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		return encoding == null ? text.getBytes() : text.getBytes(encoding);
	}

	/** Turns bytes into text in the platform's default encoding. */
	public static String toString(byte[] bytes) {
		// Decodes with the platform's default encoding, as the one-argument toBytes encodes.
		return bytes == null ? null : new String(bytes);
	}
}
