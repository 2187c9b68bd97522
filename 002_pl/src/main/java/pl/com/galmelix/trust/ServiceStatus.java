package pl.com.galmelix.trust;

/**
 * Trust service statuses of a trusted list (ETSI TS 119 612, ServiceStatus), as far as
 * {@link TrustListManager#isQualified} tells them apart.
 */
public enum ServiceStatus {
    RecognisedAtNationalLevel("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel"),
    Granted("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted");

    private final String value;

    ServiceStatus(String value) {
        this.value = value;
    }

    /** The status whose identifier is {@code value}, or null for a status not listed here. */
    public static ServiceStatus fromValue(String value) {
        // Matching is exact and case-sensitive, and a null value matches nothing. Callers must
        // handle null for an unlisted status.
        for (ServiceStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
