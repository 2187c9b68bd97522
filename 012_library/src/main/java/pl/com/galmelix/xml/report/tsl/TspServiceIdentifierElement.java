/*
 * Keeps a trust service's identifier as report text, converted by toString; null stays null.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Identifier of the trust service.
 */
public class TspServiceIdentifierElement extends ReportElement {

    public TspServiceIdentifierElement() {
    }

    public TspServiceIdentifierElement(Object value) {
        super(value);
    }
}
