package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Time the trust service got its status.
 */
public class TspServiceStatusTimeElement extends ReportElement {

    public TspServiceStatusTimeElement() {
    }

    /**
     * The status time is kept as the given object's text.
     */
    public TspServiceStatusTimeElement(Object value) {
        super(value);
    }
}
