package pl.com.galmelix.crypto.library.messages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The signing library's texts: looked up by key in the bundle
 * pl/com/galmelix/crypto/library/messages/messages for the current locale; a key the bundle lacks
 * (or no bundle at all) gives the key itself. The status number that goes with a message is looked
 * up the same way in the bundle .../messages/codes (0 when it has none).
 */
public final class MessageManagerLib {
    private static final String BUNDLE = "pl.com.galmelix.crypto.library.messages.messages";
    private static final String CODES = "pl.com.galmelix.crypto.library.messages.codes";
    /**
     * Starts as the JVM default. It is shared by all threads, so it is read and written only
     * through the synchronized accessors.
     */
    private static Locale locale = Locale.getDefault();

    private MessageManagerLib() {
    }

    public static synchronized void setLocale(Locale value) {
        locale = value;
    }

    public static synchronized Locale getLocale() {
        return locale;
    }

    public static String getMessage(String key) {
        if (key == null) {
            return null;
        }
        // The locale is read once per call, so a concurrent setLocale affects only later lookups.
        try {
            return ResourceBundle.getBundle(BUNDLE, getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Unlike getMessage, a missing key or bundle yields 0 rather than the key.
     */
    public static int getMessageCode(String key) {
        if (key == null) {
            return 0;
        }
        try {
            return Integer.parseInt(ResourceBundle.getBundle(CODES, getLocale()).getString(key).trim());
        } catch (MissingResourceException e) {
            return 0;
        }
    }
}
