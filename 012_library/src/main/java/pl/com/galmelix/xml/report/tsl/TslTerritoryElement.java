/*
 * Carries a trust list's territory as text, converted by toString; a null argument leaves no
 * value.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Territory of the trust list.
 */
public class TslTerritoryElement extends ReportElement {

    public TslTerritoryElement() {
    }

    public TslTerritoryElement(Object value) {
        super(value);
    }
}
