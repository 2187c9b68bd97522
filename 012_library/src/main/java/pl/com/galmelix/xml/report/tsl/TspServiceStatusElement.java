/*
 * Holds a trust service's status as report text; a null argument leaves no value.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Status of the trust service.
 */
public class TspServiceStatusElement extends ReportElement {

    public TspServiceStatusElement() {
    }

    public TspServiceStatusElement(Object value) {
        super(value);
    }
}
