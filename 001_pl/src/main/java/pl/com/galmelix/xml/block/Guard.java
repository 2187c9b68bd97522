package pl.com.galmelix.xml.block;

/**
 * Guard flag the certificate and signature info elements read before writing their optional parts:
 * the ordinary path runs while {@link #isEnabled()} is true.
 */
public class Guard {

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
