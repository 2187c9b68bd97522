package pl.com.galmelix.xml.element;

/**
 * Guard table the URI mapping elements read before their work: the ordinary path runs while
 * {@link #getFlags()} is unset.
 */
public class Flags {

    /**
     * Private with no setter in this class, so getFlags() returns null unless it is assigned
     * elsewhere.
     */
    private static int[] flags;

    public static int[] getFlags() {
        return flags;
    }
}
