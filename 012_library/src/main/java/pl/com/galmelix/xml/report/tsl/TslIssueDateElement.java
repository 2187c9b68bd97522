package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Issue date of the trust list.
 */
public class TslIssueDateElement extends ReportElement {

    public TslIssueDateElement() {
    }

    /**
     * The issue date is kept as the given object's text.
     */
    public TslIssueDateElement(Object value) {
        super(value);
    }
}
