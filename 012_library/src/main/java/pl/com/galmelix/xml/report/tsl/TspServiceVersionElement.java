/*
 * Holds a trust service's version as text, converted by toString; a null argument leaves it unset.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Version of the trust service.
 */
public class TspServiceVersionElement extends ReportElement {

    public TspServiceVersionElement() {
    }

    public TspServiceVersionElement(Object value) {
        super(value);
    }
}
