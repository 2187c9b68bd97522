package pl.com.galmelix.xml.dom.base;

/**
 * Guard marker the service requests read before writing their optional parts: the ordinary path runs while
 * {@link #marker()} is set.
 */
public class RuntimeState {

    /**
     * Private with no setter in this class, so marker() returns this initial value.
     */
    private static String marker = "";

    public static String marker() {
        return marker;
    }
}
