package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * One trust list and the provider found in it.
 */
public class TslInfoElement extends ReportElement {

    public TslInfoElement() {
    }

    /**
     * The value is optional text; the list and provider go in as children.
     */
    public TslInfoElement(Object value) {
        super(value);
    }
}
