package pl.com.galmelix.xml.nodes;

/**
 * The qualifier an {@link AttributedElement} (and 002's form.PageNode) reads from its attribute: the
 * attribute's value, kept as given (the values the format allows are hidden).
 */
public class Option {

    private final String value;

    /**
     * Private, so values come only through of(), which stores the value unchecked, null included.
     */
    private Option(String value) {
        this.value = value;
    }

    public static Option of(String value) {
        return new Option(value);
    }

}
