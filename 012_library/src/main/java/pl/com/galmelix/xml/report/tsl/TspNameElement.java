/*
 * Keeps a trust service's name as report text; a null value stays null.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Name of the trust service.
 */
public class TspNameElement extends ReportElement {

    public TspNameElement() {
    }

    public TspNameElement(Object value) {
        super(value);
    }
}
