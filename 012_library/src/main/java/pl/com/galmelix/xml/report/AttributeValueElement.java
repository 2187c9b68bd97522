package pl.com.galmelix.xml.report;

/**
 * The value of a signed attribute of the signature.
 */
public class AttributeValueElement extends ReportElement {

    public AttributeValueElement() {
    }

    /**
     * Any object is accepted and stored as its toString() text.
     */
    public AttributeValueElement(Object value) {
        super(value);
    }
}
