package pl.com.galmelix.xml.report;

/**
 * A signed attribute of the signature (its value).
 */
public class AttributeElement extends ReportElement {

    public AttributeElement() {
    }

    /**
     * The value is kept as its toString() text; a null value stays null.
     */
    public AttributeElement(Object value) {
        super(value);
    }
}
