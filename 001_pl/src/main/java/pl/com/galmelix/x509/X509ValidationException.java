package pl.com.galmelix.x509;

/**
 * A certificate or its path failed validation; carries a numeric error code.
 */
public class X509ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is fixed at construction. CertVerifier sets PATH_NOT_FOUND, PATH_INVALID or
	 * REVOKED.
	 */
	private final int code;

	public X509ValidationException(String message, int code) {
		super(message);
		this.code = code;
	}

	public X509ValidationException(String message, int code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
