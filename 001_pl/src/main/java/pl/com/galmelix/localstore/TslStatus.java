package pl.com.galmelix.localstore;

/**
 * Whether a CA certificate was found on a trusted list (TSL).
 */
public enum TslStatus {
	YES,
	NO,
	/**
	 * The check was not made, as opposed to NO, which means the certificate was looked for and not
	 * found.
	 */
	NOT_CHECKED
}
