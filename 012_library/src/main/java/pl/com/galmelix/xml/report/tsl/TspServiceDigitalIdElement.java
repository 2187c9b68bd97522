/*
 * Carries a trust service's digital identity as text via toString; a null value leaves it unset.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Digital identity of the trust service.
 */
public class TspServiceDigitalIdElement extends ReportElement {

    public TspServiceDigitalIdElement() {
    }

    public TspServiceDigitalIdElement(Object value) {
        super(value);
    }
}
