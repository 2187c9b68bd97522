/*
 * A report group for provider information, holding an optional text value and child elements in
 * insertion order.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Information about the trust service provider.
 */
public class TspServiceInformationElement extends ReportElement {

    public TspServiceInformationElement() {
    }

    public TspServiceInformationElement(Object value) {
        super(value);
    }
}
