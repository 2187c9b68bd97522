package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Represents file as relative to base dir or absolute location.
 */
public class FileLocation {

	/** Relative location. */
	public static final int TYPE_RELATIVE = 0;
	/** Absolute location. */
	public static final int TYPE_ABSOLUTE = 1;

	private int type = -1;
	private File file = null;

	/**
	 * Constructor.
	 *
	 * @param type Location type.
	 * @param file Location file.
	 */
	public FileLocation(int type, File file) {
		ParameterValidator.assertRange(STRINGS[15], type, TYPE_RELATIVE, TYPE_ABSOLUTE);
		ParameterValidator.assertNotNull(STRINGS[2], file);
		this.type = type;
		this.file = file;
	}

	/**
	 * Constructor.
	 * Unique file name in temporary directory is generated.
	 * @param type Location type.
	 */
	public FileLocation(int type) {
		ParameterValidator.assertRange(STRINGS[8], type, TYPE_RELATIVE, TYPE_ABSOLUTE);
		this.type = type;
		this.file = defaultFile();
	}

	/**
	 * Constructor.
	 * Unmarshal location object
	 * @param value String representation.
	 * @throws IllegalArgumentException When string does not represent FileLocation object.
	 */
	public FileLocation(String value) {
		ParameterValidator.assertNotNull(STRINGS[19], value);

		// Any parsing failure is reported as IllegalArgumentException.
		try {
			String v = value.trim();

			int p_t1 = v.indexOf(STRINGS[18]);
			int p_t2 = v.indexOf(STRINGS[16]);

			if (p_t1 != 0 || p_t2 <= 0) {
				throw new IllegalArgumentException();
			}

			p_t1 = p_t2 + STRINGS[13].length();
			p_t2 = v.indexOf(STRINGS[13], p_t1);

			if (p_t1 > 0 && p_t2 > 0 && p_t1 < p_t2) {

				String vt = v.substring(p_t1, p_t2);

				if (STRINGS[10].equals(vt)) {
					type = TYPE_RELATIVE;
				} else if (STRINGS[20].equals(vt)) {
					type = TYPE_ABSOLUTE;
				} else {
					throw new IllegalArgumentException();
				}

				int p_u1 = p_t2 + STRINGS[13].length();
				if (p_u1 <= 0) {
					throw new IllegalArgumentException();
				}
				int p_u2 = v.indexOf(STRINGS[14], p_u1);

				if (p_u2 > 0) {

					URI uri = new URI(v.substring(p_u1, p_u2));
					file = new File(uri);

				} else {
					throw new IllegalArgumentException();
				}
			} else {
				throw new IllegalArgumentException();
			}
		} catch (Throwable ex) {
			throw new IllegalArgumentException();
		}

        if (!XmlBase.isLoaded()) { BaseXmlNode.setStrings(new String[1]); }
	}

	/**
	 * Returns location type.
	 * @return Location type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns location file.
	 * @return Location file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Returns string representation of an object.
	 * @return String representation.
	 */
	@Override
	public String toString() {
		String t = null;
		switch (type) {
			case TYPE_RELATIVE:
				t = STRINGS[7];
				break;
			case TYPE_ABSOLUTE:
				t = STRINGS[4];
				break;
		}

		String v = file.toURI().toASCIIString();
		v = v.replace("", STRINGS[11]);
		return STRINGS[9] + t + STRINGS[13] + v + STRINGS[13] + STRINGS[3];
	}

	/**
	 * Generates default file in temporary directory.
	 * @return File.
	 */
	private static File defaultFile() {
		return createUniqueFile(STRINGS[6]);
	}

	/**
	 * Generates uniquely named file in temporary directory with given prefix.
	 *
	 * @param prefix Prefix of file name.
	 * @return File.
	 */
	public static File createUniqueFile(String prefix) {
		String tmpdir = System.getProperty(STRINGS[17]);
		if (StringUtil.isEmpty(tmpdir)) {
			tmpdir = System.getProperty(STRINGS[5]);
			if (StringUtil.isEmpty(tmpdir)) {
				throw new RuntimeException(STRINGS[0]);
			}
		}
		if (!tmpdir.endsWith("")) {
			tmpdir += File.separator;
		}

		if (StringUtil.isEmpty(prefix)) {
			return new File(tmpdir + UUID.randomUUID().toString());
		}
		return new File(tmpdir + prefix + UUID.randomUUID().toString());
	}

	/**
	 * Parse string to FileLocation object.
	 * @param value String representation.
	 * @return Object or null.
	 */
	public static FileLocation parse(String value) {
		ParameterValidator.assertNotEmpty(STRINGS[12], value);
		try {
			return new FileLocation(value);
		} catch (Exception ex) {}
		return null;
	}

	private static final String[] STRINGS;
	public static final String PREFIX;
	static {
		// Decodes the string table, stored in two encoded parts.
		String[] strings = new String[21];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '+';
		int pos = -1;
		int key = 37;
		boolean lastPart = false;
		while (length > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 121;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 5;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 40;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
			} else if (lastPart) {
				break;
			} else {
				data = "";
				length = data.length();
				chunkLength = '\b';
				pos = -1;
				key = 50;
				lastPart = true;
			}
		}
		STRINGS = strings;
		PREFIX = STRINGS[1];
	}
}
