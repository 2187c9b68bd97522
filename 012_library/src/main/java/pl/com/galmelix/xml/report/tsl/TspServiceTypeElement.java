package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Type of the trust service provider.
 */
public class TspServiceTypeElement extends ReportElement {

    public TspServiceTypeElement() {
    }

    /**
     * The service type is stored as text; null stays null.
     */
    public TspServiceTypeElement(Object value) {
        super(value);
    }
}
