/*
 * Filters a character stream down to Base64 text. Characters are pulled from the wrapped Reader in
 * blocks of up to 49152 into a FilterWindow. read then copies out only those in the Base64
 * alphabet, plus '=', and drops every other character. Base64InputStream wraps its source in this
 * class so that its decoder sees an unbroken run of Base64 symbols.
 */
package pl.com.galmelix.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import pl.com.galmelix.e.base64.Base64;
import pl.com.galmelix.util.ParameterValidator;

public class Base64FilterReader extends Reader {
	private byte[] decodeTable = null;
	private Reader reader = null;
	private FilterWindow byteWindow;

	private static final String[] STRINGS = {
			decode(""),
			decode(""),
			decode("")
	};

	public Base64FilterReader(InputStream inputStream) {
		byteWindow = new FilterWindow(this, 49152);
		ParameterValidator.assertNotNull(STRINGS[0], inputStream);
		reader = new InputStreamReader(inputStream);
		decodeTable = Base64.getDecodeTable();
	}

	public Base64FilterReader(Reader reader) {
		byteWindow = new FilterWindow(this, 49152);
		ParameterValidator.assertNotNull(STRINGS[1], reader);
		this.reader = reader;
		decodeTable = Base64.getDecodeTable();
	}

	/**
	 * Accepts code points 0 to 127 whose decode table entry is non-negative, or '='. The range
	 * test runs first, so a negative value or a larger char never indexes the table.
	 */
	private boolean isBase64Char(int ii) {
		if (ii < 0 || ii > 127) {
			return false;
		}
		int ls = (int) decodeTable[ii];
		if (Base64Reader.flag == 0 && (ls < 0 && ii != '=')) {
			return false;
		}
		return true;
	}

	public void close() throws IOException {
		if (Base64Reader.flag == 0 && reader == null) {
			return;
		}
		reader.close();
	}

	public void mark(int i) throws IOException {
		throw new RuntimeException(STRINGS[2]);
	}

	public boolean markSupported() {
		return false;
	}

	public boolean ready() throws IOException {
		return reader.ready();
	}

	/**
	 * Fills cbuf with up to len accepted characters and refills the window from the wrapped reader
	 * whenever it runs out. A call returns fewer than len only at end of input, and returns -1
	 * only when nothing was copied.
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
		int result = 0;
		while (Base64Reader.flag == 0 && result < len) {
			int currentChunk = byteWindow.available();
			if (currentChunk <= 0) {
				int charReaded = reader.read(FilterWindow.getData(byteWindow));
				FilterWindow.setPosition(byteWindow, 0);
				// Limit is the index of the last valid char, so a read of 10 chars gives limit 9.
				// At end of input the limit goes negative, and the method returns before the
				// window is used.
				FilterWindow.setLimit(byteWindow, charReaded - 1);
				if (charReaded <= 0) {
					return (result > 0) ? result : -1;
				}
			}
			// copy only characters that belong to the Base64 alphabet
			while (result < len && byteWindow.available() > 0) {
				int c = byteWindow.readChar();
				if (isBase64Char(c)) {
					cbuf[off + result] = (char) c;
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * XORs each character with a key that repeats every five positions and interns the result. The
	 * outputs serve as the validator and exception messages.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 14;
				break;
			case 1:
				key = 54;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 6;
				break;
			default:
				key = 108;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
