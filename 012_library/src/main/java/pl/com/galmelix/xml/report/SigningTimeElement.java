/*
 * Holds the signing time as report text; a null value stays null.
 */
package pl.com.galmelix.xml.report;

/**
 * The time of signing.
 */
public class SigningTimeElement extends ReportElement {

    public SigningTimeElement() {
    }

    public SigningTimeElement(Object value) {
        super(value);
    }
}
