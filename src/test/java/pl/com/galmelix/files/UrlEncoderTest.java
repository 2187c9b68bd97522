/*
 * Checks that UrlEncoder writes a surrogate pair as the bytes of one code point in lowercase hex.
 */
package pl.com.galmelix.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UrlEncoderTest {

	@Test
	void aCharacterOutsideTheBasicPlaneIsEncodedAsItsFourUtf8Bytes() {
		// U+1F600 becomes f0 9f 98 80, and ż (U+017C) becomes c5 bc.
		assertEquals("a%f0%9f%98%80b%c5%bc", UrlEncoder.encode("a\uD83D\uDE00b\u017C", true));
	}
}
