/*
 * Encodes bytes from an InputStream as Base64 text. encodeChunk reads up to 49152 bytes, a
 * multiple of three, and writes four alphabet characters for each three bytes into a CharWindow of
 * 65536 chars. A full chunk fills that window exactly. read and ready drain the window and trigger
 * a new chunk when it runs dry. readNBytes returns a short count only at end of stream, so '='
 * padding can appear only after the last chunk.
 */
package pl.com.galmelix.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import pl.com.galmelix.e.base64.Base64;
import pl.com.galmelix.util.ParameterValidator;

public class Base64Reader extends Reader {
	private char[] encodeTable = null;
	private InputStream input = null;
	private byte[] byteBuffer;
	private CharWindow charWindow;
	private static final int BYTE_BUFFER_SIZE = 65536 * 3 / 4;
	private static final int CHAR_BUFFER_SIZE = 65536;

	/**
	 * Public static value that the loops and checks in these readers and streams compare with 0
	 * before going on.
	 */
	public static int flag;

	private static final String[] STRINGS = {
			decode(""),
			decode("")
	};

	public Base64Reader(InputStream input) {
		byteBuffer = new byte[BYTE_BUFFER_SIZE];
		charWindow = new CharWindow(this, CHAR_BUFFER_SIZE);
		ParameterValidator.assertNotNull(STRINGS[1], input);
		this.input = input;
		encodeTable = Base64.getEncodeTable();
	}

	public void close() throws IOException {
		input.close();
	}

	public void mark(int i) throws IOException {
		throw new RuntimeException(STRINGS[0]);
	}

	public boolean markSupported() {
		return false;
	}

	/**
	 * May block: an empty window triggers encodeChunk, which reads from the stream. The method
	 * returns true only if that produced characters.
	 */
	public boolean ready() throws IOException {
		boolean result = false;
		int available = charWindow.available();
		if (flag == 0 && available <= 0) {
			encodeChunk();
			available = charWindow.available();
		}
		if (flag == 0 && available > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Fills cbuf one char at a time and encodes a new chunk whenever the window is empty. It
	 * returns a short count at end of input, and -1 only when nothing was read.
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
		int result = 0;
		for (int j = 0; flag == 0 && j < len; j++) {
			int available = charWindow.available();
			while (flag == 0 && available == 0) {
				encodeChunk();
				if (flag == 0 && charWindow.available() == 0) {
					return (result > 0) ? result : -1;
				}
				available = charWindow.available();
			}
			cbuf[off + j] = (char) charWindow.readChar();
			result++;
		}
		return result;
	}

	public void reset() throws IOException {
		input.reset();
	}

	public long skip(long i) throws IOException {
		throw new RuntimeException(STRINGS[0]);
	}

	private void encodeChunk() throws IOException {
		// readNBytes keeps reading until the buffer is full or the stream ends, which keeps chunk
		// boundaries on three-byte groups.
		int loadedData = input.readNBytes(byteBuffer, 0, byteBuffer.length);
		if (loadedData <= 0) {
			return;
		}
		// number of output characters before padding
		int requiredChars = (loadedData * 4 + 2) / 3;
		int i = 0;
		int j = 0;
		// With 4 loaded bytes, requiredChars is (16+2)/3 = 6. The second group sees ls1 and ls2 as
		// 0, and its slots 6 and 7 fail the j < requiredChars test and become '='.
		while (i < loadedData) {
			int ls0 = byteBuffer[i++] & 0xFF;
			// Missing second or third bytes count as 0 so the bit splitting below still works. The
			// padding test replaces the symbols built only from them.
			int ls1 = (i >= loadedData) ? 0 : (byteBuffer[i++] & 0xFF);
			int ls2 = (i >= loadedData) ? 0 : (byteBuffer[i++] & 0xFF);
			// Splits 24 bits into four 6-bit indexes into the encode table.
			int ls00 = ls0 >>> 2;
			int ls01 = ((ls0 & 0x3) << 4) | (ls1 >>> 4);
			int ls10 = ((ls1 & 0xF) << 2) | (ls2 >>> 6);
			int ls11 = ls2 & 0x3F;
			CharWindow.getData(charWindow)[j++] = encodeTable[ls00];
			CharWindow.getData(charWindow)[j++] = encodeTable[ls01];
			CharWindow.getData(charWindow)[j] = (j < requiredChars) ? encodeTable[ls10] : '=';
			j++;
			CharWindow.getData(charWindow)[j] = (j < requiredChars) ? encodeTable[ls11] : '=';
			j++;
		}
		CharWindow.setPosition(charWindow, 0);
		// Limit is the last written index, so 8 characters give limit 7.
		CharWindow.setLimit(charWindow, j - 1);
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
				key = 25;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 55;
				break;
			case 3:
				key = 53;
				break;
			default:
				key = 74;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
