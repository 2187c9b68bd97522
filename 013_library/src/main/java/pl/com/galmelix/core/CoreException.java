package pl.com.galmelix.core;

/**
 * An error of the signing core, with the numeric code callers report alongside the message.
 */
public class CoreException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public CoreException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
