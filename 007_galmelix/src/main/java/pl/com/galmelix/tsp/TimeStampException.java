package pl.com.galmelix.tsp;

import pl.com.galmelix.crypto.common.utils.CryptoException;

/**
 * A time stamp could not be obtained or does not verify; carries a numeric error code.
 */
public class TimeStampException extends CryptoException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message and code go to CryptoException unchanged.
	 */
	public TimeStampException(String message, int code) {
		super(message, code);
	}
}
