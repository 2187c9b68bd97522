package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Static helpers only. The private constructor prevents instances.
 */
public class UriUtils {

    private UriUtils() {
    }

    /**
     * Normalizes a URI given as a string (removes "." and ".." segments), so it compares equal
     * to a stored location's {@link URI#normalize()}.
     */
    public static String normalizeUri(String uri) throws URISyntaxException {
        // "a/./b/../c" becomes "a/c". A malformed string throws URISyntaxException.
        return new URI(uri).normalize().toString();
    }
}
