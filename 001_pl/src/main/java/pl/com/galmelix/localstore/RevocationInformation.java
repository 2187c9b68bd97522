package pl.com.galmelix.localstore;

/**
 * Revocation data of a certificate (CRLRevocationInfo or OCSPRevocationInfo).
 */
public interface RevocationInformation {

	/**
	 * Lets a caller tell the kind of data without testing the class.
	 */
	RevocationType getRevocationType();
}
