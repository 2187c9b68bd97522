package pl.com.galmelix.smime;

/**
 * An S/MIME message could not be read.
 */
public class SmimeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown for a missing message, headers, boundary or part, a content type that is not signed
	 * S/MIME, and bad Base64.
	 */
	public SmimeException(String message) {
		super(message);
	}
}
