/*
 * Checks StringUtil's replacing, padding, splitting into tokens, joining and null-aware comparison
 * on short literal strings.
 */
package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void replaceChangesEveryOccurrenceAndLeavesTheReplacementAlone() {
		assertEquals("a_b_c", StringUtil.replace("a b c", " ", "_"));
		// the replacement holds the pattern: it must not be replaced again
		assertEquals("<table width='420'>", StringUtil.replace("<table width=''>", "width=''", "width='420'"));
		// An empty pattern leaves the text unchanged instead of matching between every pair of
		// characters.
		assertEquals("xx", StringUtil.replace("xx", "", "y"));
	}

	@Test
	void paddingFillsToTheLengthAndNeverCuts() {
		assertEquals("0007", StringUtil.fillLeft("7", 4, '0'));
		assertEquals("ab  ", StringUtil.fillRight("ab", 4, ' '));
		// Text already longer than the requested length comes back whole.
		assertEquals("12345", StringUtil.fillLeft("12345", 4, '0'));
	}

	@Test
	void tokensSplitAtAnyDelimiterAndJoinBack() {
		assertArrayEquals(new String[] {"border", "1"}, StringUtil.toTokenArray("border:1", ":"));
		// Neighbouring delimiters, or delimiters at either end, give no empty tokens.
		assertArrayEquals(new String[] {"a", "b"}, StringUtil.toTokenArray("/a//b/", "/"));
		assertEquals("a, b", StringUtil.toString(Arrays.asList("a", "b"), ", "));
	}

	@Test
	void equalsComparesWithOrWithoutCaseAndHandlesNull() {
		// With false case is ignored, with true it counts; two nulls are equal, but a null and a
		// string are not.
		assertTrue(StringUtil.equals("CN=Jan", "cn=jan", false));
		assertFalse(StringUtil.equals("CN=Jan", "cn=jan", true));
		assertTrue(StringUtil.equals(null, null, false));
		assertFalse(StringUtil.equals("a", null, false));
		assertTrue(StringUtil.isEmpty(""));
		// isEmpty is true for "", and isNotEmpty is false for null.
		assertFalse(StringUtil.isNotEmpty(null));
	}
}
