package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * The trust service provider and its service.
 */
public class TspServiceListElement extends ReportElement {

    public TspServiceListElement() {
    }

    /**
     * The value is optional text; provider and service are added as children.
     */
    public TspServiceListElement(Object value) {
        super(value);
    }
}
