/*
 * Carries a trust service's supply point as text converted by toString; null stays null.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Supply point of the trust service.
 */
public class TspServiceSupplyPointElement extends ReportElement {

    public TspServiceSupplyPointElement() {
    }

    public TspServiceSupplyPointElement(Object value) {
        super(value);
    }
}
