package pl.com.galmelix.xml.report.tsl;

import pl.com.galmelix.xml.report.ReportElement;

/**
 * Sequence number of the trust list.
 */
public class TslSequenceNumberElement extends ReportElement {

    public TslSequenceNumberElement() {
    }

    /**
     * The sequence number is stored as text, e.g. 42 becomes "42".
     */
    public TslSequenceNumberElement(Object value) {
        super(value);
    }
}
