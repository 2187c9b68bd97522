package pl.com.galmelix.xml.elements;

/**
 * Guard table the document elements read before their work: the ordinary path runs while
 * {@link #current()} is set.
 */
public class Flags {

    private static int[] flags;

    public static int[] current() {
        return flags;
    }

    public static void set(int[] value) {
        flags = value;
    }

    static {
        // At class load the field is still null, so the table always starts as an empty array
        // rather than null.
        if (current() == null) {
            flags = new int[0];
        }
    }
}
