package pl.com.galmelix.xml.report;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a verification report: a text value (a name, a time, a status ...), or a group
 * of child elements (trust list details, warnings), in the order they were added.
 */
public class ReportElement {

    private String value;
    /**
     * Children stay in the order added, and getElements hands out this live list, so callers can
     * change it.
     */
    private final List<Object> elements = new ArrayList<Object>();

    public ReportElement() {
    }

    /** The value in text form (dates, numbers and names as the engine gives them). */
    public ReportElement(Object value) {
        // Any object is reduced to text at once, e.g. Integer 5 becomes "5"; null is kept as null,
        // not "null".
        this.value = value == null ? null : value.toString();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void add(Object element) {
        elements.add(element);
    }

    public List<Object> getElements() {
        return elements;
    }
}
