package pl.com.galmelix.xml.report;

/**
 * One warning of the verification.
 */
public class WarningElement extends ReportElement {

    public WarningElement() {
    }

    /**
     * One warning's text; null leaves the value unset.
     */
    public WarningElement(Object value) {
        super(value);
    }
}
