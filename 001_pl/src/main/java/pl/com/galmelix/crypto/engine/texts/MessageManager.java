package pl.com.galmelix.crypto.engine.texts;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The engine's texts: looked up by key in the bundle pl/com/galmelix/crypto/engine/texts/messages
 * for the current locale; a key the bundle lacks (or no bundle at all) gives the key itself.
 */
public final class MessageManager {
    /**
     * The bundle is looked up again on every call, so a setLocale takes effect from the next
     * message on.
     */
    private static final String BUNDLE = "pl.com.galmelix.crypto.engine.texts.messages";
    private static Locale locale = Locale.getDefault();

    private MessageManager() {
    }

    public static synchronized void setLocale(Locale value) {
        locale = value;
    }

    public static synchronized Locale getLocale() {
        return locale;
    }

    public static String getMessage(String key) {
        // A null key gives null, never the key.
        if (key == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle(BUNDLE, getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
