package pl.com.galmelix.core.common;

/**
 * The text that starts the log records a formatter looks for; the formatters find it in a
 * record's message by {@link #toString()} and cut the message after it.
 */
public class RecordPrefix {

	private final String text;

	public RecordPrefix(String text) {
		this.text = text;
	}

	/**
	 * Formatters match and cut on this text, so it must stay the exact prefix string.
	 */
	public String toString() {
		return text;
	}
}
