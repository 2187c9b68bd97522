package pl.com.galmelix.util;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders names with page numbers in them by the numbers' values, so "page2" comes before
 * "page10": runs of digits compare as numbers, the rest as text.
 */
public class NamePageStringComparator implements Comparator<String> {

	public int compare(String s1, String s2) {
		int i = 0;
		int j = 0;
		while (i < s1.length() && j < s2.length()) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(j);
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int end1 = i;
				while (end1 < s1.length() && Character.isDigit(s1.charAt(end1))) {
					end1++;
				}
				int end2 = j;
				while (end2 < s2.length() && Character.isDigit(s2.charAt(end2))) {
					end2++;
				}
				// BigInteger compares digit runs of any length without overflow; leading zeros
				// don't count, so "007" equals "7".
				int result = new BigInteger(s1.substring(i, end1))
						.compareTo(new BigInteger(s2.substring(j, end2)));
				if (result != 0) {
					return result;
				}
				i = end1;
				j = end2;
			} else {
				if (c1 != c2) {
					// Other characters compare by their char code, so case matters.
					return c1 < c2 ? -1 : 1;
				}
				i++;
				j++;
			}
		}
		// When one side runs out, the side with fewer characters left comes first; "page1" and
		// "page01" compare as equal.
		return (s1.length() - i) - (s2.length() - j);
	}
}
