/*
 * Decodes Base64 text from a Reader into bytes. The source is wrapped in Base64FilterReader, and
 * decodeChunk reads up to 65536 accepted characters at a time. It strips trailing '=' and turns
 * each group of four symbols into up to three bytes held in a ByteWindow. The read methods hand
 * out those bytes and call decodeChunk again whenever the window is empty. The filter returns a
 * short block only at end of input, and 65536 is a multiple of four, so groups line up with chunk
 * starts. A full chunk decodes to exactly 49152 bytes, the window size.
 */
package pl.com.galmelix.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import pl.com.galmelix.e.base64.Base64;
import pl.com.galmelix.util.ParameterValidator;

public class Base64InputStream extends InputStream {

	private byte[] decodeTable = null;
	private Reader reader = null;
	private char[] charBuffer;
	private ByteWindow byteWindow;
	private static final int BUFFER_SIZE = 65536;
	private static final int DECODE_BUFFER_SIZE = BUFFER_SIZE * 3 / 4;

	private static final String[] STRINGS = {
			decode(""),
			decode("")
	};

	public Base64InputStream(Reader reader) {
		charBuffer = new char[BUFFER_SIZE];
		byteWindow = new ByteWindow(this, DECODE_BUFFER_SIZE);
		ParameterValidator.assertNotNull(STRINGS[0], reader);
		this.reader = new Base64FilterReader(reader);
		decodeTable = Base64.getDecodeTable();
	}

	public void close() throws IOException {
	}

	@Override
	public synchronized void mark(int readLimit) {
		throw new RuntimeException(STRINGS[1]);
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * Returns the next byte as 0 to 255, masking off the sign that readByte keeps. It returns -1
	 * once a refill leaves the window empty.
	 */
	@Override
	public int read() throws IOException {
		int result = -1;
		while (Base64Reader.flag == 0 && byteWindow.available() == 0) {
			decodeChunk();
			if (byteWindow.available() == 0) {
				break;
			}
		}
		if (Base64Reader.flag == 0 && byteWindow.available() != 0) {
			result = byteWindow.readByte() & 0xFF;
		}
		return result;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Copies up to len bytes, calling decodeChunk as needed. A short count means input ended
	 * during the request, and -1 is returned only if no byte was copied.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int result = 0;
		int j = 0;
		for (j = 0; Base64Reader.flag == 0 && j < len; j++) {
			int k = byteWindow.available();
			while (Base64Reader.flag == 0 && k == 0) {
				decodeChunk();
				if (Base64Reader.flag == 0 && byteWindow.available() == 0) {
					return (result > 0) ? result : -1;
				}
				k = byteWindow.available();
			}
			b[off + j] = (byte) byteWindow.readByte();
			result++;
		}
		return result;
	}

	@Override
	public synchronized void reset() throws IOException {
		reader.reset();
	}

	@Override
	public long skip(long n) throws IOException {
		throw new RuntimeException(STRINGS[1]);
	}

	/**
	 * When the reader has nothing more, this returns without touching the window. Callers then see
	 * available() still at 0 and treat that as end of input.
	 */
	private void decodeChunk() throws IOException {
		int charReaded = reader.read(charBuffer);
		if (charReaded <= 0) {
			return;
		}
		// drop all trailing padding characters
		while (charReaded > 0 && charBuffer[charReaded - 1] == '=') {
			charReaded--;
		}
		// Gives the output length after padding is stripped. The 6 symbols "TWFuTQ" give 6*3/4 = 4
		// bytes, so the second group writes only its first byte.
		int requiredSize = charReaded * 3 / 4;
		int i = 0;
		int j = 0;
		while (i < charReaded) {
			char ch1 = charBuffer[i++];
			char ch2 = charBuffer[i++];
			// A missing third or fourth symbol is replaced by 'A' so the shifts below still run.
			// The requiredSize checks then discard the bytes it feeds.
			char ch3 = i < charReaded ? charBuffer[i++] : 'A';
			char ch4 = i < charReaded ? charBuffer[i++] : 'A';
			int ls1 = (int) decodeTable[ch1];
			int ls2 = (int) decodeTable[ch2];
			int ls3 = (int) decodeTable[ch3];
			int ls4 = (int) decodeTable[ch4];
			// Packs four 6-bit values into three bytes, split as 6+2, 4+4 and 2+6 bits.
			int outByte1 = (ls1 << 2) | (ls2 >>> 4);
			int outByte2 = ((ls2 & 0xF) << 4) | (ls3 >>> 2);
			int outByte3 = ((ls3 & 0x3) << 6) | ls4;
			byte[] data = ByteWindow.getData(byteWindow);
			data[j++] = (byte) outByte1;
			if (j < requiredSize) {
				data[j++] = (byte) outByte2;
			}
			if (j < requiredSize) {
				data[j++] = (byte) outByte3;
			}
		}
		ByteWindow.setPosition(byteWindow, 0);
		// Limit is the last written index, so 4 decoded bytes give limit 3 and available() reports
		// 4.
		ByteWindow.setLimit(byteWindow, j - 1);
	}

	/**
	 * XORs each character with a key that repeats every five positions and interns the result, for
	 * use as messages.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 35;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
