/*
 * Keeps a trust service's qualifier as report text, via toString; a null value leaves it null.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Qualifier of the trust service.
 */
public class TspServiceQualifierElement extends ReportElement {

    public TspServiceQualifierElement() {
    }

    public TspServiceQualifierElement(Object value) {
        super(value);
    }
}
