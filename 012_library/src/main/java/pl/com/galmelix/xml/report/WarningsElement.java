package pl.com.galmelix.xml.report;

/**
 * The warnings of the verification.
 */
public class WarningsElement extends ReportElement {

    public WarningsElement() {
    }

    /**
     * A value is optional; the warnings themselves are added as children.
     */
    public WarningsElement(Object value) {
        super(value);
    }
}
