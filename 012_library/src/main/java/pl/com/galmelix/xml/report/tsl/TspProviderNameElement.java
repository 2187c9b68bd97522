package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Name of the trust service provider.
 */
public class TspProviderNameElement extends ReportElement {

    public TspProviderNameElement() {
    }

    /**
     * The provider name is stored as text; null stays null.
     */
    public TspProviderNameElement(Object value) {
        super(value);
    }
}
