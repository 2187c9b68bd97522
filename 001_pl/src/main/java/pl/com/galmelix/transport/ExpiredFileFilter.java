/*
 * Accepts only directories whose name starts with the prefix built in the static block, whose name
 * differs, ignoring case, from FileCache's current session directory, and whose last-modified time
 * is before the cutoff given at construction. FileCache uses it to find leftover session
 * directories.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class ExpiredFileFilter implements FileFilter {

	private static final String sessionPrefix;

	static {
		// decode the prefix
		char[] temp = "".toCharArray();
		int sid = 0;
		int magic = 3;
		if (temp.length > 0) do {
			temp[sid] ^= magic ^ (sid % 7 == 0 ? '"' : sid % 7 == 1 ? 'L' : sid
					% 7 == 2 ? ':' : sid % 7 == 3 ? '\025' : sid % 7 == 4 ? 'X'
					: sid % 7 == 5 ? '\024' : '^');
			sid++;
		} while (sid < temp.length);
		sessionPrefix = new String(temp).intern();
	}

	final Date cutoff;

	ExpiredFileFilter(Date cutoff) {
		this.cutoff = cutoff;
	}

	@Override
	public boolean accept(File file) {
		Date d = new Date(file.lastModified());
		boolean result = file.isDirectory();
		result = result && file.getName().startsWith(sessionPrefix);
		result = result
				&& !file.getName().equalsIgnoreCase(
						FileCache.getSessionDir().getName());
		// A time equal to the cutoff is not before it, so that directory is kept.
		result = result && d.before(cutoff);
		return (result);
	}

}
