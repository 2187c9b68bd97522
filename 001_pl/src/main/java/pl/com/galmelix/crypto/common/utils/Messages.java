package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String[] strings;
	private static ResourceBundle rb;
	
	public static String localize(URI uri) {
		final String[] crtStrs = CryptoException.getStrings();
		String filename = "";
		filename = uri.getPath();
		filename = filename.substring(filename.lastIndexOf("")+1, filename.length());

		if (crtStrs == null) {
			return uri.getPath();
		}
		if (uri.getPath().equalsIgnoreCase("")) {
			filename = strings[0];
		}
		try {
			return rb.getString(filename.toLowerCase());
		} catch (MissingResourceException e) {
			return strings[2] + filename.toUpperCase() + "";
		}	

	}

	// Decodes the packed string table and loads the resource bundle
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0003';
		int position = -1;
		int key = 62;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 94;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position >= packedLength) {
				break;
			}
			partLength = packed.charAt(position);
		}
		strings = decoded;
		rb = ResourceBundle.getBundle(strings[1]);
	}

}
