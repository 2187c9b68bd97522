package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Next update of the trust list.
 */
public class TslNextUpdateElement extends ReportElement {

    public TslNextUpdateElement() {
    }

    /**
     * The next update is kept as the given object's text.
     */
    public TslNextUpdateElement(Object value) {
        super(value);
    }
}
