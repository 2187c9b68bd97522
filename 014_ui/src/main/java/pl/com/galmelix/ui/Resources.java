package pl.com.galmelix.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Utility class for loading class path resources: raw bytes, localized
 * strings and icons.
 */
public class Resources {

	private final static String strings[];

	private final static Locale fallbackLocale;
	

	private Resources() {
	}

	/**
	 * Finds a resource whose path contains the lower-cased country of the
	 * default locale.
	 * 
	 * @param fileName
	 *            - name of the file, should have extension
	 * @return URL of the resource or null
	 */
	public static URL getLocalizedResource(String fileName) {

		String localePrefix = Locale.getDefault().getCountry();
		String prefixedResourceName = Resources.strings[4] + localePrefix.toLowerCase() + "" + fileName;
		return Resources.class.getClassLoader().getResource(prefixedResourceName);
	}

	/**
	 * Lookup resource. Returns byte buffer of its contents.
	 * 
	 * @param name
	 *            name of the resource
	 * @return byte buffer of resource contents
	 */
	public static byte[] loadBytes(String name) {

		String resourceName = Resources.strings[0] + name;
		return readResourceBytes(resourceName);
	}

	/**
	 * Read resource file contents to byte array.
	 * 
	 * @param id
	 *            resource name
	 * @return byte array of resource file or null when reading failed
	 */
	public static byte[] readResourceBytes(String id) {

		byte[] buffer = null;
		boolean normalMode = Flags.isNormalMode();

		InputStream ras = null;
		try {
			ras = Resources.class.getClassLoader().getResourceAsStream(id);
			buffer = FileUtil.loadFile(ras);
		}
		catch (Exception e) {
			// a missing or unreadable resource gives null
		}
		finally {
			if (!normalMode || ras != null) {
				try {
					ras.close();
				}
				catch (IOException e) {
				}
			}
		}

		return buffer;
	}

	/**
	 * Getter for class prefix.
	 * 
	 * @param caller
	 *            owning class
	 */
	private static String getClassPrefix(Class caller) {
		String callerClassName = caller.getName();
		int pos = callerClassName.lastIndexOf("");
		String prefix = callerClassName.substring(pos + 1);
		return prefix;
	}

	/**
	 * For given key loads string with translation for default locale.
	 * 
	 * @param key
	 *            key value
	 * @return translated string
	 */
	public static String getString2(String key) {
		return getClassString(null, key);
	}

	/**
	 * For given key loads string with translation for default locale.
	 * Additionally, if the translation is empty and the language differs from
	 * the fallback language, the fallback bundle is used.
	 * 
	 * @param caller
	 *            owning class
	 * @param key
	 *            key value
	 * @return translated string
	 */
	public static String getClassString(Class caller, String key) {
		return getLocalizedClassString(caller, key, null);
	}

	/**
	 * For given key loads string with translation for given locale.
	 * Additionally, if the translation is empty and the language differs from
	 * the fallback language, the fallback bundle is used.
	 * 
	 * @param key
	 *            key value
	 * @param locale
	 *            other than default locale
	 * @return translated string
	 */
	public static String getLocalizedString(String key, Locale locale) {
		return getLocalizedClassString(null, key, locale);
	}

	/**
	 * For given key loads string with translation for given locale.
	 * 
	 * @param caller
	 *            owning class
	 * @param key
	 *            key value
	 * @param locale
	 *            language to load, null for the default one
	 * @return translated string
	 */
	public static String getLocalizedClassString(Class caller, String key, Locale locale) {
		
		boolean normalMode = Flags.isNormalMode();
		String prefixedKey = "";
		if (normalMode && caller != null) {
			prefixedKey = getClassPrefix(caller) + prefixedKey;
		}
		prefixedKey = prefixedKey + key;
		String result = null;
		
		if (locale != null) {
			result = Resources.strings[2];
			result = ResourceBundle.getBundle(result, locale).getString(prefixedKey);
			if (normalMode && StringUtil.isEmpty(result)) {
				if (!Resources.strings[1].equals(locale.getLanguage())) {
					result = ResourceBundle.getBundle(Resources.strings[3], Resources.fallbackLocale).getString(prefixedKey);
				}
			}
		}
		else {
			result = Resources.strings[3];
			result = ResourceBundle.getBundle(result).getString(prefixedKey);
			if (normalMode && StringUtil.isEmpty(result)) {
				if (!Resources.strings[1].equals(Locale.getDefault().getLanguage())) {
					result = ResourceBundle.getBundle(Resources.strings[3], Resources.fallbackLocale).getString(prefixedKey);
				}
			}
		}
		return result;
	}


	/**
	 * Get icon for given name. Icon name will be prefixed with the icon path
	 * prefix.
	 * 
	 * @param key
	 *            icon name
	 * @return found icon or null
	 */
	public static ImageIcon getIcon(String key) {

		String groupPrefix = Resources.strings[6];
		String ruleKey = groupPrefix + key;
		ImageIcon icon = loadIcon(ruleKey);
		return icon;
	}
	

	/**
	 * Finds icon by its id.
	 * 
	 * @param imageID
	 *            id of resource
	 * @return icon or null if not found
	 */
	public static ImageIcon loadIcon(String imageID)  {
		ImageIcon result = null;
		URL url = Resources.class.getClassLoader().getResource(imageID);
		if (url != null) {
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			if (image != null) {
				result = new ImageIcon(image);
			}
		}
		return result;
	}

	static {
		String[] values = new String[7];
		int string_int = 0;
		char string_len = 21;
		String decoded_string = "";
		int decoded_string_len = decoded_string.length();
		int key = 113;
		boolean secondBlock = false;
		String part = "";
		for (int idpart = 0; decoded_string_len > 0; idpart++) {
			part = decoded_string.substring(idpart, idpart + string_len);
			char[] chars = part.toCharArray();
			int i = 0;
			// at least one character is always decoded
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 52;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 98;
					break;
				default:
					mask = 26;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			part = new String(chars);
			part = part.intern();
			values[string_int] = part;
			string_int += 1;
			idpart += string_len;
			if (idpart < decoded_string_len) {
				string_len = decoded_string.charAt(idpart);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// the remaining strings follow in a second block with another key
			decoded_string = "";
			decoded_string_len = decoded_string.length();
			string_len = 2;
			key = 5;
			idpart = -1;
			secondBlock = true;
		}
		strings = values;
		fallbackLocale = new Locale(strings[5]);
	}




}
