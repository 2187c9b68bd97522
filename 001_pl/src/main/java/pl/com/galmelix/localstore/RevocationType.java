package pl.com.galmelix.localstore;

/**
 * Kind of revocation data: a certificate revocation list or an OCSP response.
 */
public enum RevocationType {
	/**
	 * OCSPRevocationInfo always reports OCSP.
	 */
	CRL,
	OCSP
}
