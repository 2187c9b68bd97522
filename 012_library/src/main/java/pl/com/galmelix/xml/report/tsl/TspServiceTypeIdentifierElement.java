/*
 * Keeps a trust service's type identifier as report text via toString; a null value stays null.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Type identifier of the trust service.
 */
public class TspServiceTypeIdentifierElement extends ReportElement {

    public TspServiceTypeIdentifierElement() {
    }

    public TspServiceTypeIdentifierElement(Object value) {
        super(value);
    }
}
