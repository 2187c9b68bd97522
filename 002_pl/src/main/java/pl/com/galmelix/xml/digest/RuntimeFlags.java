package pl.com.galmelix.xml.digest;

/**
 * Guard values the digest and transform methods read before their work: the ordinary path runs while
 * {@link #getMode()} is not 0 and {@link #getAlternateMode()} is 0.
 */
public class RuntimeFlags {

    private static int mode;

    private static int alternateMode;

    public static int getMode() {
        return mode;
    }

    public static int getAlternateMode() {
        return alternateMode;
    }

    static {
        if (getMode() == 0) {
            mode = 1;
        }
    }
}
