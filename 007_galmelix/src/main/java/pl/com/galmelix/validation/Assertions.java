package pl.com.galmelix.validation;

/** Argument checks of the library's entry points. */
public final class Assertions {

	private Assertions() {
	}

	/**
	 * @param name the argument's name, for the message
	 * @param value the argument
	 * @throws IllegalArgumentException when the value is null
	 */
	public static void notNull(String name, Object value) {
		// The exception's message is only the argument's name.
		if (value == null) {
			throw new IllegalArgumentException(name);
		}
	}
}
