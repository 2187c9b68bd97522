package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Details of the trust list: name, sequence number, issue and next update, territory.
 */
public class TslDetailsElement extends ReportElement {

    public TslDetailsElement() {
    }

    /**
     * Details are usually added as children; this value is optional text.
     */
    public TslDetailsElement(Object value) {
        super(value);
    }
}
