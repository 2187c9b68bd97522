package pl.com.galmelix.trust;

/**
 * Trust service types of a trusted list (ETSI TS 119 612, ServiceTypeIdentifier), as far as
 * {@link TrustListManager#isQualified} tells them apart.
 */
public enum ServiceType {
    SvcTypeNationalRootQC("http://uri.etsi.org/TrstSvc/Svctype/NationalRootCA-QC"),
    SvcTypeCAQC("http://uri.etsi.org/TrstSvc/Svctype/CA/QC"),
    SvcTypeCRLQC("http://uri.etsi.org/TrstSvc/Svctype/Certstatus/CRL/QC"),
    SvcTypeOCSPQC("http://uri.etsi.org/TrstSvc/Svctype/Certstatus/OCSP/QC"),
    SvcTypeTSAQTST("http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST");

    private final String value;

    ServiceType(String value) {
        this.value = value;
    }

    /** The type whose identifier is {@code value}, or null for a type not listed here. */
    public static ServiceType fromValue(String value) {
        // Matching is exact and case-sensitive. Any identifier not listed here, including null,
        // yields null, so an unlisted service type is never treated as one of these.
        for (ServiceType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
