/*
 * Checks DateTimeHelper's parsing of text into dates with a fixed pattern, its formatting back to
 * text, and its inclusive range test.
 */
package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateTimeHelperTest {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	@Test
	void textParsedIsFormattedBackTheSame() throws ParseException {
		// 2024 is a leap year, so 29 February is valid and must come back unchanged.
		Date date = DateTimeHelper.toDate("2024-02-29 13:05:09", PATTERN);
		assertEquals("2024-02-29 13:05:09", DateTimeHelper.toString(date, PATTERN));
	}

	@Test
	void impossibleOrIncompleteDatesAreRefused() {
		// Parsing is strict: 29 February 2023 does not exist, and trailing text or a missing time
		// each give a ParseException rather than a rolled-over or partly read date.
		assertThrows(ParseException.class, () -> DateTimeHelper.toDate("2023-02-29 10:00:00", PATTERN));
		assertThrows(ParseException.class, () -> DateTimeHelper.toDate("2023-01-01 10:00:00 junk", PATTERN));
		assertThrows(ParseException.class, () -> DateTimeHelper.toDate("2023-01-01", PATTERN));
	}

	@Test
	void rangeIncludesItsEnds() {
		Date from = new Date(1000);
		Date to = new Date(2000);
		// Both ends of the range count as inside it, while one millisecond past the end does not.
		assertTrue(DateTimeHelper.isInRange(from, from, to));
		assertTrue(DateTimeHelper.isInRange(to, from, to));
		assertFalse(DateTimeHelper.isInRange(new Date(2001), from, to));
	}
}
