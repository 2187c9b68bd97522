package pl.com.galmelix.audit;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The audit log: each event the signing adapter reports, at its level, to the
 * {@code pl.com.galmelix.audit} logger.
 */
public class AuditLog {
    /**
     * The logger is named after this class's package, pl.com.galmelix.audit.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditLog.class.getPackage().getName());

    public static void log(Level level, AuditEvent event) {
        // Only the event's name is logged. A null event throws NullPointerException.
        LOGGER.log(level, event.name());
    }
}
