package pl.com.galmelix.crypto.library.gui.texts;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The signing library windows' texts: looked up by key in the bundle
 * pl/com/galmelix/crypto/library/gui/texts/messages for the default locale; a key the bundle lacks
 * (or no bundle at all) gives the key itself.
 */
public final class MessageManager {
    private static final String BUNDLE = "pl.com.galmelix.crypto.library.gui.texts.messages";

    private MessageManager() {
    }

    public static String getMessage(String key) {
        if (key == null) {
            // A null key gives null, not the key.
            return null;
        }
        try {
            // The bundle is looked up on each call; ResourceBundle caches loaded bundles, so
            // repeated lookups stay cheap.
            return ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
