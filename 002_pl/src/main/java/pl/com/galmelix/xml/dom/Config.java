package pl.com.galmelix.xml.dom;

/**
 * Guard flag the document elements of this package read before their work: the ordinary path runs
 * while it is set ({@link #isEnabled()}, {@link #isStrict()}; {@link #isDisabled()} and
 * {@link #isLenient()} are its negation).
 */
public class Config {

    /**
     * The field is private and no setter exists in this class, so it stays true.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !enabled;
    }

    public static boolean isStrict() {
        return enabled;
    }

    /**
     * isDisabled and isLenient return the same value.
     */
    public static boolean isLenient() {
        return !enabled;
    }
}
