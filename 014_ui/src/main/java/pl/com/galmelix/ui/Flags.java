package pl.com.galmelix.ui;

/**
 * Guard flags the ui classes read before their work: the ordinary path runs while
 * {@link #isNormalMode()} is true and {@link #isAlternateMode()} false. An instance is the owner
 * an {@link AttributeHandler} is built for.
 */
public class Flags {

    /**
     * Private and never assigned in this class, so isNormalMode returns true and isAlternateMode
     * false.
     */
    private static boolean alternateMode = false;

    public static boolean isNormalMode() {
        return !alternateMode;
    }

    public static boolean isAlternateMode() {
        return alternateMode;
    }
}
