/*
 * Maps URIs to files inside a session directory under a root directory, and drops files older than
 * maxAgeMinutes. Class loading builds the string table and sets the defaults (disabled, three
 * minutes, empty map). It then derives rootDir from a system property and purges expired session
 * directories. setEnabled(true) creates a fresh UUID-named session directory; setEnabled(false)
 * clears it and deletes it. mapToFile records each URI-to-file pair in the shared static map,
 * which isCached, getFile and evict read and shrink. isEnabled, createSessionDir and clearAll lock
 * on the class; the other methods do not.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class FileCache {

	private static final String[] strings;

	/**
	 * Age limit in minutes used by cutoffDate; files modified longer ago than this count as stale.
	 */
	private static int maxAgeMinutes;
	private static boolean enabled;
	private static File rootDir;
	private static File sessionDir;
	/**
	 * Holds the file chosen by mapToFile for each URI; evict and isCached remove keys, and
	 * clearAll empties it.
	 */
	private static HashMap<URI, File> entries;

	static {
		// decode the string table
		String[] decoded = new String[7];
		int strIdx = 0;
		String data = "";
		int dataLen = data.length();
		int chunkSize = 17, dataIdx = -1, keyMask = 19;
		boolean secondPart = false;
		while (dataLen > 0) {
			String chunk = data.substring(++dataIdx, dataIdx + chunkSize);
			char[] charArr = chunk.toCharArray();
			int i = 0;
			do {
				int magicNum;
				switch (i % 7) {
				case 0:
					magicNum = 8;
					break;
				case 1:
					magicNum = 49;
					break;
				case 2:
					magicNum = 79;
					break;
				case 3:
					magicNum = 87;
					break;
				case 4:
					magicNum = 108;
					break;
				case 5:
					magicNum = 3;
					break;
				default:
					magicNum = 48;
				}
				charArr[i] = (char) (charArr[i] ^ (keyMask ^ magicNum));
				++i;
			} while (i < charArr.length);
			decoded[strIdx++] = new String(charArr).intern();
			if ((dataIdx += chunkSize) < dataLen) {
				chunkSize = data.charAt(dataIdx);
			} else if (!secondPart) {
				data = "";
				dataLen = data.length();
				chunkSize = 24;
				dataIdx = -1;
				keyMask = 38;
				secondPart = true;
			} else {
				break;
			}
		}
		strings = decoded;

		maxAgeMinutes = 3;
		enabled = false;
		entries = new HashMap<URI, File>();

		rootDir = new File(System
				.getProperty(strings[1]), strings[4]);
		sessionDir = new File(rootDir, strings[6]);

		// The filter skips the directory currently held in sessionDir, so only other expired
		// session directories are removed.
		purgeStale();
	}

	public static synchronized boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean val) {
		System.out.println(strings[5] + val);
		// Only a false-to-true change creates a directory, so enabling twice keeps the existing
		// session directory.
		if (val && !enabled)
			createSessionDir();
		if (!val && enabled) {
			// clearAll runs while enabled is still true, because clearAll does nothing when
			// disabled; enabled is updated only afterwards.
			clearAll();
			sessionDir.delete();
		}
		enabled = val;
	}

	public static synchronized void createSessionDir() {
		File dir = new File(rootDir, strings[3]
				+ UUID.randomUUID().toString().replaceAll("", ""));
		dir.mkdirs();
		sessionDir = dir;
	}

	public static File mapToFile(URI uri) {
		System.out.println(strings[0] + uri.toString());
		File file = null;
		try {
			String text = uri.toString();
			// Keeps the URI text after the match found by lastIndexOf. URL-encoding it stops
			// characters such as slashes from creating subdirectories inside sessionDir.
			int index = text.lastIndexOf("") + 1;
			String encodedName = text.substring(index);
			file = new File(sessionDir, URLEncoder
					.encode(encodedName, strings[2]));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding fails, file stays null, and null is both stored and returned for this URI.
		entries.put(uri, file);
		return file;
	}

	private static boolean deleteFile(File file) {
		try {
			// Any Throwable is reported and turned into a false result, so cleanup loops keep
			// going.
			return file.delete();
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	public static void evict(URI uri) {
		if (entries.containsKey(uri)) {
			File file = entries.remove(uri);
			if (file.exists())
				deleteFile(file);
		}
	}

	public static File getFile(URI uri) {
		return entries.get(uri);
	}

	/**
	 * Example: with maxAgeMinutes 3 and a check at 10:05, the cutoff is 10:02. A file modified at
	 * 10:01 is evicted and deleted, so the method returns false. A missing file is evicted too.
	 */
	public static boolean isCached(URI uri) {
		if (entries.containsKey(uri)) {
			Date cutoff = cutoffDate();
			File file = entries.get(uri);
			if (file.exists()) {
				Date modified = new Date(file.lastModified());
				if (modified.before(cutoff))
					evict(uri);
			} else {
				evict(uri);
			}
		}
		return entries.containsKey(uri);
	}

	public static synchronized void clearAll() {
		if (enabled) {
			entries.clear();
			File[] contents = sessionDir.listFiles();
			// listFiles gives null when the directory is missing or cannot be read, and then
			// nothing is deleted.
			if (contents != null) {
				File[] files;
				int count = (files = contents).length;
				for (int i = 0; i < count; i++) {
					File file = files[i];
					deleteFile(file);
				}
			}
		}
	}

	private static Date cutoffDate() {
		Calendar cal = Calendar.getInstance();
		// Subtracting the age limit from the current time gives the oldest modification time still
		// accepted.
		cal.add(Calendar.MINUTE, -maxAgeMinutes);
		return cal.getTime();
	}

	private static void deleteOlderThan(File[] files, Date cutoff) {
		if (files != null) {
			File[] list = files;
			int count = list.length;
			for (int i = 0; i < count; i++) {
				File file = list[i];
				Date modified = new Date(file.lastModified());
				// A null cutoff deletes every file in the array, whatever its age.
				if (cutoff == null || modified.before(cutoff))
					deleteFile(file);
			}

		}
	}

	private static void purgeStale() {
		Date cutoff = cutoffDate();
		File[] dirs = rootDir.listFiles(new ExpiredFileFilter(cutoff));
		if (dirs != null) {
			File[] list = dirs;
			int count = list.length;
			for (int i = 0; i < count; i++) {
				File dir = list[i];
				// First removes the stale files inside each expired directory, then deletes the
				// directories themselves with a null cutoff. File.delete removes only empty
				// directories, so one that still holds newer files stays.
				deleteOlderThan(dir.listFiles(), cutoff);
			}

			deleteOlderThan(dirs, null);
		}
	}

	/**
	 * Package-private so that ExpiredFileFilter can exclude the live session directory.
	 */
	static File getSessionDir() {
		return sessionDir;
	}

}
