/*
 * Decides whether java.util.logging records pass by comparing each record's level name with the
 * names added through addLevel. The static disabled counter is shared with MessageFormatter and
 * Tally.count, and while it is nonzero a filter holding any level rejects every record.
 */
package pl.com.galmelix.d.logging;

import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.core.Tally;

public class LevelFilter implements Filter {

	/**
	 * Holds level names as strings, so a custom Level named INFO matches Level.INFO.
	 */
	private TreeSet allowedLevels = null;

	public static int disabled;

	private static final String tag;

	// Reverses the XOR masking of an embedded string
	private static String decode(String data)
	{
		char[] buf = data.toCharArray();
		int off = 0;
		int len = buf.length;
		while (len > off)
			buf[off] = ((char) (buf[off] ^ "2phB?"
					.charAt(off++ % 5)));

		String val = new String(buf);
		return val.intern();
	}

	public LevelFilter() {

		allowedLevels = new TreeSet();
	}

	public LevelFilter(Level aLevel) {

		allowedLevels = new TreeSet();
		addLevel(aLevel);
		if (Tally.count != 0) {
			disabled++;
		}
	}

	public boolean isLoggable(LogRecord record) {

		// An empty set accepts every record, even while disabled is nonzero.
		return (allowedLevels.isEmpty()) ? true : ((disabled != 0) ? allowedLevels
				.isEmpty() : allowedLevels.contains(record.getLevel().getName()));
	}

	public void addLevel(Level aLevel) {

		ParameterValidator.assertNotNull(tag, aLevel);
		allowedLevels.add(aLevel.getName());
	}

	static {

tag = decode("");

	}

}
