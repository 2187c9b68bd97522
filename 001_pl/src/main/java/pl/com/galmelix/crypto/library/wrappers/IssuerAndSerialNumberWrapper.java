/*
 * Holds an issuer string and a serial-number string and joins them into one line for display,
 * using two decoded label strings. The issuer starts as null and the serial number starts as
 * empty.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class IssuerAndSerialNumberWrapper {

	private String issuer = null;

	private String serialNumber = "";

	private final static String[] decodedStrings;

	// decodes the string table from length-prefixed encoded parts
	static {
		// The string table holds two slots, which toString reads by index, so any change to the
		// encoded data must keep that count and order.
		String[] strings = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\b';
		int position = -1;
		while (encodedLength > 0) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 42;
					break;
				}
				// Each char is XORed with 127 XOR a mask that cycles through seven values by
				// position, and the cycle restarts at index 0 for each part.
				chars[index] = (char) (chars[index] ^ (127 ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			break;
		}
		decodedStrings = strings;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder
				.append(decodedStrings[0]);
		builder.append(this.issuer);
		builder.append(decodedStrings[1]);
		builder.append(this.serialNumber);
		return builder.toString();
	}
}
