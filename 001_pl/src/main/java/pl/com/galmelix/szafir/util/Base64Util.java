package pl.com.galmelix.szafir.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa narzędziowa do kodowania/dekodowania danych do/z Base64.
 * 
 */
public class Base64Util {

	private static char[] mapToB64 = null;

	private static byte[] mapFromB64 = null;

	private Base64Util() {

	}

	/**
	 * Builds the tables lazily on first use. The method is synchronized, so the tables are built
	 * once and are fully filled before any thread uses them.
	 */
	private static synchronized void initMaps() {
		if (mapToB64 == null) {

			mapToB64 = new char[64];
			int i = 0;
			for (char c = 'A'; c <= 'Z'; c++) {
				mapToB64[i++] = c;
			}
			for (char c = 'a'; c <= 'z'; c++) {
				mapToB64[i++] = c;
			}
			for (char c = '0'; c <= '9'; c++) {
				mapToB64[i++] = c;
			}
			mapToB64[i++] = '+';
			mapToB64[i++] = '/';

			// The reverse table covers ASCII 0-127 only; -1 marks characters outside the alphabet.
			// Callers must reject chars above 127 before indexing.
			mapFromB64 = new byte[128];

			for (int j = 0; j < mapFromB64.length; j++) {
				mapFromB64[j] = -1;
			}

			for (int j = 0; j < 64; j++) {
				mapFromB64[mapToB64[j]] = (byte) j;
			}
		}
	}
	
	/**
	 * Kodowanie podanych danych do Base64.
	 * @param value - dane do zakodowania
	 * @return ciąg zakodowany Base64, nigdy nie jest NULL
	 */
	public static String encode(byte[] value) {
		ParameterValidator.assertNotNull("value", value);

		initMaps();
		
		// Counts the chars that carry data, without padding. Example: 4 bytes give (16+2)/3 = 6
		// data chars inside a padded length of (4+2)/3*4 = 8, so the last two chars become '='.
		int dataLength = (value.length * 4 + 2) / 3;
		int resultLength = (value.length + 2) / 3 * 4;
		char[] result = new char[resultLength];
		int ip = 0;
		int op = 0;
		while (ip < value.length) {
			int byte0 = value[ip++] & 0xff;
			int byte1 = ip < value.length ? value[ip++] & 0xff : 0;
			int byte2 = ip < value.length ? value[ip++] & 0xff : 0;
			int sextet0 = byte0 >>> 2;
			int sextet1 = (byte0 & 0x3) << 4 | byte1 >>> 4;
			int sextet2 = (byte1 & 0xf) << 2 | byte2 >>> 6;
			int sextet3 = byte2 & 0x3f;
			result[op++] = mapToB64[sextet0];
			result[op++] = mapToB64[sextet1];
			// Positions at or beyond dataLength in the final group are padding, so they are
			// written as '='.
			result[op] = op < dataLength ? mapToB64[sextet2] : '=';
			op++;
			result[op] = op < dataLength ? mapToB64[sextet3] : '=';
			op++;
		}

		return new String(result);
	}

	/**
	 * Dekodowanie podanych danych z Base64.
	 * @param value - dane do zdekodowania
	 * @return ciąg zdekodowany Base64, nigdy nie jest NULL
	 */	
	public static byte[] decode(String value) {
		ParameterValidator.assertNotNull("value", value);
		
		initMaps();

		char[] charArray = value.toCharArray();
		int inputLength = charArray.length;

		// Only padded input is accepted. Unpadded Base64, such as "QQ" for one byte, is rejected
		// here.
		if (inputLength % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		// pominiecie znakow dopelnienia '=' na koncu
		while (inputLength > 0 && charArray[inputLength - 1] == '=') {
			inputLength--;
		}
		// Counts bytes from the significant chars only. Example: "QQ==" leaves 2 chars, giving
		// 2*3/4 = 1 byte.
		int resultLength = inputLength * 3 / 4;

		byte[] result = new byte[resultLength];

		int ip = 0;
		int op = 0;
		while (ip < inputLength) {
			int char0 = charArray[ip++];
			int char1 = charArray[ip++];
			// Missing chars in the final group are filled with 'A' (value 0). Their output bytes
			// fall beyond resultLength and are not written.
			int char2 = ip < inputLength ? charArray[ip++] : 'A';
			int char3 = ip < inputLength ? charArray[ip++] : 'A';
			if (char0 > 127 || char1 > 127 || char2 > 127 || char3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int value0 = mapFromB64[char0];
			int value1 = mapFromB64[char1];
			int value2 = mapFromB64[char2];
			int value3 = mapFromB64[char3];
			if (value0 < 0 || value1 < 0 || value2 < 0 || value3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int out0 = value0 << 2 | value1 >>> 4;
			int out1 = (value1 & 0xf) << 4 | value2 >>> 2;
			int out2 = (value2 & 3) << 6 | value3;
			result[op++] = (byte) out0;

			// These length checks drop the extra bytes produced by a padded final group.
			if (op < resultLength) {
				result[op++] = (byte) out1;
			}

			if (op < resultLength) {
				result[op++] = (byte) out2;
			}
		}

		return result;
	}

	/**
	 * Metoda usługowa do zakodowania obiektu do Base64. Dostępna jest pod warunkiem, że obiekt jest serializowalny. 
	 * @param value - obiekt do zakodowania
	 * @return obiekt zakodowany do Base64, nigdy nie jest NULL
	 * @throws IOException
	 */
	public static String encodeObject(Object value) throws IOException {
		ParameterValidator.assertNotNull("value", value);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		objectOut.writeObject(value);
		objectOut.flush();
		objectOut.close();
		byte byteArray[] = out.toByteArray();

		return encode(byteArray);
	}
	
	/**
	 * Metoda usługowa do zdekodowania obiektu z Base64. Dostępna jest pod warunkiem, że obiekt jest serializowalny. 
	 * @param value - obiekt do zdekodowania 
	 * @return obiekt serializowalny
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object decodeObject(String value) throws IOException, ClassNotFoundException {
		ParameterValidator.assertNotNull("value", value);

		byte byteArray[] = decode(value);
		ByteArrayInputStream in = new ByteArrayInputStream(byteArray);

		// This deserializes whatever class the data names, so the input decides which objects are
		// created.
		ObjectInputStream objectIn = new ObjectInputStream(in);

		try {
			return objectIn.readObject();
		} finally {
			objectIn.close();
		}
	}
}
