package pl.com.galmelix.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates with {@link SimpleDateFormat} patterns.
 */
public final class DateTimeHelper {

	/** The pattern used where none is given. */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateTimeHelper() {
	}

	/** Formats the date with the pattern; a null date gives null. */
	public static String toString(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new formatter on each call, as SimpleDateFormat is not safe to share between threads;
		// it uses the default time zone and locale.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Parses the whole text with the pattern (not leniently). */
	public static Date toDate(String text, String pattern) throws ParseException {
		ParameterValidator.assertNotNull("text", text);
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Out-of-range fields such as month 13 are rejected instead of rolled over.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// This form of parse does not throw; it returns null and sets the error index.
		Date result = format.parse(text.trim(), position);
		// Text left over after the date also fails, so only the whole trimmed text is accepted.
		if (result == null || position.getIndex() != text.trim().length()) {
			throw new ParseException("Unparseable date: \"" + text + "\"",
					position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
		}
		return result;
	}

	/** The present moment formatted with the pattern. */
	public static String getCurrentDateTime(String pattern) {
		return toString(new Date(), pattern);
	}

	/** The present moment formatted as {@value #DEFAULT_PATTERN}. */
	public static String getCurrentDateTime() {
		return getCurrentDateTime(DEFAULT_PATTERN);
	}

	/** True when {@code date} lies within [from, to], both ends included. */
	public static boolean isInRange(Date date, Date from, Date to) {
		// No argument may be null.
		return !date.before(from) && !date.after(to);
	}
}
