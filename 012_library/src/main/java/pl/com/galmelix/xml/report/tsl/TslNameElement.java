/*
 * Keeps a trust list's name as text through ReportElement; a null value stays null.
 */
package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Name of the trust list.
 */
public class TslNameElement extends ReportElement {

    public TslNameElement() {
    }

    public TslNameElement(Object value) {
        super(value);
    }
}
