/*
 * Checks ByteArrayUtil's hex text, its pattern search, slicing and joining on small literal
 * arrays.
 */
package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ByteArrayUtilTest {

	@Test
	void hexTextHasTwoUpperCaseDigitsPerByte() {
		assertEquals("00FF10", ByteArrayUtil.toHexString(new byte[] {0, (byte) 0xFF, 0x10}));
		assertEquals("0A 7F", ByteArrayUtil.toHexString(new byte[] {0x0A, 0x7F}, " "));
	}

	@Test
	void searchFindsThePatternAndSlicesPadTheShortTail() {
		byte[] data = {1, 2, 3, 2, 3};
		// search gives the index of the first match: {2, 3} occurs at 1 and again at 3, and -1
		// means the pattern is absent.
		assertEquals(1, ByteArrayUtil.search(data, new byte[] {2, 3}));
		assertEquals(-1, ByteArrayUtil.search(data, new byte[] {3, 1}));
		// Only 2 and 3 remain from offset 3, so the third byte of the slice is zero padding.
		assertArrayEquals(new byte[] {2, 3, 0}, ByteArrayUtil.getArray(data, 3, 3));
		assertArrayEquals(new byte[] {1, 2, 3, 2, 3, 9}, ByteArrayUtil.sum(data, new byte[] {9}));
	}
}
