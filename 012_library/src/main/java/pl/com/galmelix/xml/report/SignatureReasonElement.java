package pl.com.galmelix.xml.report;

/**
 * The reason given for signing.
 */
public class SignatureReasonElement extends ReportElement {

    public SignatureReasonElement() {
    }

    /**
     * The reason is stored as text; null leaves the value unset.
     */
    public SignatureReasonElement(Object value) {
        super(value);
    }
}
