/*
 * Checks that ParameterValidator throws IllegalArgumentException for null, empty, out-of-range and
 * negative values, and lets all other values pass.
 */
package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParameterValidatorTest {

	@Test
	void nullAndEmptyValuesAreRefusedWithTheArgumentNamed() {
		IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
				() -> ParameterValidator.assertNotNull("file", null));
		// The message names the argument, so a caller can tell which parameter failed.
		assertTrue(ex.getMessage().contains("file"));
		assertThrows(IllegalArgumentException.class, () -> ParameterValidator.assertNotEmpty("path", (String) null));
		assertThrows(IllegalArgumentException.class, () -> ParameterValidator.assertNotEmpty("path", ""));
		// Only a zero-length string counts as empty, so a single space passes.
		assertDoesNotThrow(() -> ParameterValidator.assertNotEmpty("path", " "));
	}

	@Test
	void rangeIncludesBothEndsAndNegativeNumbersAreRefused() {
		// Both bounds are inclusive: 0 and 1 pass for the range 0 to 1 while 2 fails, and the long
		// overload refuses -1 below a lower bound of 0.
		assertDoesNotThrow(() -> ParameterValidator.assertRange("type", 0, 0, 1));
		assertDoesNotThrow(() -> ParameterValidator.assertRange("type", 1, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> ParameterValidator.assertRange("type", 2, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> ParameterValidator.assertRange("size", -1L, 0L, Long.MAX_VALUE));
		// Zero counts as not negative, while -1 is refused.
		assertDoesNotThrow(() -> ParameterValidator.assertUnnegativeNumber("scale", 0));
		assertThrows(IllegalArgumentException.class, () -> ParameterValidator.assertUnnegativeNumber("interval", -1));
	}
}
