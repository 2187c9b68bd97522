/*
 * Checks that SizeFormat writes the asked number of fraction digits once, using the default
 * locale's decimal separator. The finally block restores the caller's default locale.
 */
package pl.com.galmelix.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class SizeFormatTest {

	@Test
	void fractionDigitsAreWrittenOnceWithTheLocalesSeparator() {
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("pl", "PL"));
			assertEquals("1,5", SizeFormat.formatKilobytes(1536, 1));
			// 1536 bytes is 1.5 KiB, and 5 × 512 × 1024 bytes is 2.5 MiB, so two digits give
			// "2,50".
			assertEquals("2,50", SizeFormat.formatMegabytes(5 * 512 * 1024, 2));
			Locale.setDefault(Locale.US);
			assertEquals("1.5", SizeFormat.formatKilobytes(1536, 1));
			assertEquals("2.50", SizeFormat.formatMegabytes(5 * 512 * 1024, 2));
		} finally {
			Locale.setDefault(before);
		}
	}
}
