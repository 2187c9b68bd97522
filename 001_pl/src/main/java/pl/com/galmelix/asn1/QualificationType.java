package pl.com.galmelix.asn1;

/**
 * Whether a certificate is a qualified one (EU eIDAS) or not.
 */
public enum QualificationType {
	/**
	 * Reordering these constants changes their ordinal() and compareTo() results.
	 */
	QUALIFIED,
	NONQUALIFIED
}
