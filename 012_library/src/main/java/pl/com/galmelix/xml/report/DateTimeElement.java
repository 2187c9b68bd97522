package pl.com.galmelix.xml.report;

/**
 * A date and time of the report, formatted as the report writes dates.
 */
public class DateTimeElement extends ReportElement {

    public DateTimeElement() {
    }

    /**
     * The text is whatever the given object's toString() yields; it is not parsed here.
     */
    public DateTimeElement(Object value) {
        super(value);
    }
}
