package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * The trust service of a provider.
 */
public class TspServiceProviderElement extends ReportElement {

    public TspServiceProviderElement() {
    }

    /**
     * The value is optional text; the service details are children.
     */
    public TspServiceProviderElement(Object value) {
        super(value);
    }
}
