package pl.com.galmelix.crypto.library;

/** How a certificate stands: qualified (confirmed or not), non-qualified (incl. the personal one), locked, undetermined. */
public enum SupportedCertificateType {
    QUALIFIED,
    QUALIFIED_NON_CONFIRMED,
    NONQUALIFIED,
    NONQUALIFIED_OSOBISTY,
    LOCKED,
    NON_DETERMINED
}
