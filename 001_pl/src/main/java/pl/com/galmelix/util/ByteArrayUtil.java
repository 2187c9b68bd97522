package pl.com.galmelix.util;

import java.util.Arrays;

/**
 * Byte array helpers: hex text, comparing, copying, searching and joining.
 */
public final class ByteArrayUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteArrayUtil() {
	}

	/** Upper-case hex digits, two per byte, nothing between; null gives null. */
	public static String toHexString(byte[] bytes) {
		return toHexString(bytes, "");
	}

	/** Upper-case hex digits, two per byte, {@code separator} between the bytes. */
	public static String toHexString(byte[] bytes, String separator) {
		if (bytes == null) {
			return null;
		}
		// The capacity is an upper bound: 3 bytes with ":" reserve 12 chars, while 8 are used.
		StringBuilder result = new StringBuilder(bytes.length * (2 + separator.length()));
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				result.append(separator);
			}
			// The mask drops the sign bits the shift copies: byte 0xAB (-85) >> 4 is -6, and -6 &
			// 0x0F is 10, so "AB" comes out.
			result.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return result.toString();
	}

	/** True when both are null, or both hold the same bytes. */
	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** A copy of the array; null gives null. */
	public static byte[] clone(byte[] bytes) {
		return bytes == null ? null : bytes.clone();
	}

	/** Index of the first occurrence of {@code pattern} in {@code data}, or -1. */
	public static int search(byte[] data, byte[] pattern) {
		return search(data, pattern, 0);
	}

	/** Index of the first occurrence of {@code pattern} in {@code data} from {@code from}, or -1. */
	public static int search(byte[] data, byte[] pattern, int from) {
		// A negative start counts as 0; an empty pattern matches at the start; a pattern longer
		// than the data gives -1. Stopping at data.length - pattern.length keeps i + j inside the
		// data.
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * {@code length} bytes of {@code data} from {@code offset}; where {@code data} ends sooner,
	 * the rest of the result stays zero.
	 */
	public static byte[] getArray(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		// Only the bytes that exist are copied: data of 10 bytes, offset 8, length 5 copies 2 and
		// leaves 3 zeros. The offset itself must lie between 0 and data.length.
		System.arraycopy(data, offset, result, 0, Math.max(0, Math.min(length, data.length - offset)));
		return result;
	}

	/** The bytes of {@code a} followed by those of {@code b}. */
	public static byte[] sum(byte[] a, byte[] b) {
		// Neither array may be null.
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
