package pl.com.galmelix.transport;

/**
 * Error while reading or writing data through a file or a network connection; carries a numeric code.
 */
public class TransportException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * DataReader sets 1999 for read errors, DataWriter 2999 for write errors.
	 */
	private int code;

	public TransportException(String message, int code) {
		super(message);
		this.code = code;
	}

	public TransportException(String message, int code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
