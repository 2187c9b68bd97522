/*
 * Compares the program's Base64 encoders and decoders with java.util.Base64, using seeded random
 * data so that every run sees the same bytes. One test makes full round trips through the static
 * stream methods and through a reader and stream pair. Another feeds the input in 7-byte pieces to
 * catch padding written mid-text. The rest check that readers and streams report the end with -1
 * after their last data.
 */
package pl.com.galmelix.e.base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Random;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.base64.Base64FilterReader;
import pl.com.galmelix.base64.Base64InputStream;
import pl.com.galmelix.base64.Base64Reader;

/** 006's Base64 streams and 008's twins encode and decode a buffer alike. */
class Base64StreamsTest {

	@Test
	void streamsEncodeAndDecodeABuffer() throws Exception {
		// 100001 = 3 × 33333 + 2, so the encoding ends with a group padded by one '='.
		byte[] data = new byte[100001];
		new Random(7).nextBytes(data);
		String expected = java.util.Base64.getEncoder().encodeToString(data);

		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		Base64.encodeStream(new ByteArrayInputStream(data), encoded);
		// getEncoder writes no line breaks, so this also requires encodeStream to write one
		// unbroken line.
		assertEquals(expected, encoded.toString("US-ASCII"));
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		Base64.decodeStream(new ByteArrayInputStream(encoded.toByteArray()), decoded);
		assertArrayEquals(data, decoded.toByteArray());

		StringBuilder text = new StringBuilder();
		Base64Reader reader = new Base64Reader(new ByteArrayInputStream(data));
		char[] chars = new char[4096];
		// Reads until read gives 0 or -1, appending only the n characters filled each time.
		for (int n; (n = reader.read(chars, 0, chars.length)) > 0;) {
			text.append(chars, 0, n);
		}
		assertEquals(expected, text.toString());
		Base64InputStream in = new Base64InputStream(new StringReader(expected));
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		byte[] buffer = new byte[3000];
		// Each pass writes only the n bytes filled; a buffer of 3000 bytes gives the decoder many
		// reads for the 100001 bytes.
		for (int n; (n = in.read(buffer)) > 0;) {
			back.write(buffer, 0, n);
		}
		assertArrayEquals(data, back.toByteArray());
	}

	@Test
	void encodingReadersPadOnlyAtTheEndOfAStreamThatArrivesInPieces() throws Exception {
		// 1000 = 3 × 333 + 1, so the correct text ends in "==", and only there.
		byte[] data = new byte[1000];
		new Random(7).nextBytes(data);
		String expected = java.util.Base64.getEncoder().encodeToString(data);

		// Seven is not a multiple of 3, so each piece leaves 1 or 2 bytes over. A reader that
		// encoded each piece on its own would put '=' in the middle of the text.
		assertEquals(expected, readAll(new Base64EncodingReader(inPiecesOf7(data))));
		assertEquals(expected, readAll(new Base64Reader(inPiecesOf7(data))));
	}

	@Test
	void encodingReadersReturnMinusOneAtTheEnd() throws Exception {
		Reader[] readers = {new Base64EncodingReader(new ByteArrayInputStream(new byte[5])),
				new Base64Reader(new ByteArrayInputStream(new byte[5]))};
		for (Reader reader : readers) {
			char[] chars = new char[16];
			// Five bytes encode to 8 characters: one full group of 3 bytes and a group of 2 bytes
			// padded with one '='.
			assertEquals(8, reader.read(chars, 0, chars.length));
			assertEquals(-1, reader.read(chars, 0, chars.length));
			// The single-character read must also report the end once the bulk read has.
			assertEquals(-1, reader.read());
		}
	}

	@Test
	void decodingReadersAndStreamsReturnMinusOneAtTheEnd() throws Exception {
		Reader[] readers = {new Base64DecodingReader(new StringReader("AAAAAAA=")),
				new Base64FilterReader(new StringReader("AAAAAAA="))};
		for (Reader reader : readers) {
			char[] chars = new char[16];
			assertEquals(8, reader.read(chars, 0, chars.length));
			assertEquals(-1, reader.read(chars, 0, chars.length));
		}
		InputStream[] streams = {new Base64DecodingStream(new StringReader("AAAAAAA=")),
				new Base64InputStream(new StringReader("AAAAAAA="))};
		for (InputStream stream : streams) {
			byte[] bytes = new byte[16];
			// Eight characters with one '=' decode to 3 + 2 = 5 bytes.
			assertEquals(5, stream.read(bytes, 0, bytes.length));
			assertEquals(-1, stream.read(bytes, 0, bytes.length));
		}
	}

	/**
	 * Hands out at most 7 bytes per bulk read, however large the buffer, as a slow source would.
	 * Single-byte reads pass through unchanged.
	 */
	private static InputStream inPiecesOf7(byte[] data) {
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 7));
			}
		};
	}

	/**
	 * Joins every chunk until read gives 0 or -1.
	 */
	private static String readAll(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] chars = new char[4096];
		for (int n; (n = reader.read(chars, 0, chars.length)) > 0;) {
			text.append(chars, 0, n);
		}
		return text.toString();
	}
}
