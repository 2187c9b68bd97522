package pl.com.galmelix.audit;

/**
 * The steps of a signing session the signing adapter records in the audit log.
 */
public enum AuditEvent {
    /**
     * The constant's name is the text written to the audit log, so renaming one changes the log.
     */
    SIGNATURE_PROCESS_START,
    SIGNATURE_PROCESS_END,
    CERTIFICATE_SET_CANCEL,
    PIN_CANCEL
}
