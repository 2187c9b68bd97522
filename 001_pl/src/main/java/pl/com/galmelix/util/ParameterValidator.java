package pl.com.galmelix.util;

import java.util.Collection;
import java.util.Map;

/**
 * Checks of method arguments. Each check throws an {@link IllegalArgumentException} naming the
 * argument when the value breaks the rule.
 */
public final class ParameterValidator {

	private ParameterValidator() {
	}

	/** Throws when the value is null. */
	public static void assertNotNull(String name, Object value) {
		if (value == null) {
			// For example: Parameter 'file' can not be null.
			throw new IllegalArgumentException("Parameter '" + name + "' can not be null");
		}
	}

	/** Throws when the text is null or has no characters. */
	public static void assertNotEmpty(String name, String value) {
		// Null is reported as null, not as empty.
		assertNotNull(name, value);
		if (value.length() == 0) {
			throw new IllegalArgumentException("Parameter '" + name + "' can not be empty");
		}
	}

	/** Throws when the array is null or has no elements. */
	public static void assertNotEmpty(String name, Object[] value) {
		// Only the length is checked; the elements themselves may be null.
		assertNotNull(name, value);
		if (value.length == 0) {
			throw new IllegalArgumentException("Parameter '" + name + "' can not be empty");
		}
	}

	/** Throws when the array is null or has no elements. */
	public static void assertNotEmpty(String name, byte[] value) {
		// A byte[] is not an Object[], so byte arrays need this overload.
		assertNotNull(name, value);
		if (value.length == 0) {
			throw new IllegalArgumentException("Parameter '" + name + "' can not be empty");
		}
	}

	/** Throws when the collection is null or has no elements. */
	public static void assertNotEmpty(String name, Collection<?> value) {
		assertNotNull(name, value);
		if (value.isEmpty()) {
			throw new IllegalArgumentException("Parameter '" + name + "' can not be empty");
		}
	}

	/** Throws when the map is null or has no entries. */
	public static void assertNotEmpty(String name, Map<?, ?> value) {
		assertNotNull(name, value);
		if (value.isEmpty()) {
			throw new IllegalArgumentException("Parameter '" + name + "' can not be empty");
		}
	}

	/** Throws when the value lies outside [min, max] (both ends allowed). */
	public static void assertRange(String name, long value, long min, long max) {
		// assertRange("n", 11, 0, 10) throws "Parameter 'n' = 11 is out of range [0, 10]"; when
		// min is greater than max, every value throws.
		if (value < min || value > max) {
			throw new IllegalArgumentException("Parameter '" + name + "' = " + value
					+ " is out of range [" + min + ", " + max + "]");
		}
	}

	/** Throws when the value lies outside [min, max] (both ends allowed). */
	public static void assertRange(String name, double value, double min, double max) {
		// The negated form makes NaN fail, since every comparison with NaN is false.
		if (!(value >= min && value <= max)) {
			throw new IllegalArgumentException("Parameter '" + name + "' = " + value
					+ " is out of range [" + min + ", " + max + "]");
		}
	}

	/** Throws when the number is below zero. */
	public static void assertUnnegativeNumber(String name, long value) {
		if (value < 0) {
			throw new IllegalArgumentException("Parameter '" + name + "' = " + value
					+ " can not be negative");
		}
	}

	/** Throws when the number is below zero (or not a number). */
	public static void assertUnnegativeNumber(String name, double value) {
		// NaN fails here as well, while -0.0 passes because -0.0 >= 0 is true.
		if (!(value >= 0)) {
			throw new IllegalArgumentException("Parameter '" + name + "' = " + value
					+ " can not be negative");
		}
	}
}
