package pl.com.galmelix.x509.signing;

/**
 * Why a signer's signed attributes failed their check: the message shown and the error code.
 */
public class VerificationError {

	private final String errorMessage;
	private final int errorCode;

	/**
	 * Both values are fixed here, and the object never changes after construction.
	 */
	public VerificationError(String errorMessage, int errorCode) {
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
