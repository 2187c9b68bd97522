/*
 * Loads each settings class afresh in its own class loader and calls its static methods by
 * reflection, so static values set by other tests in this JVM are not seen. Each test stores a
 * version, with batch mode on or with no buffer, and expects to read the same value back.
 */
package pl.com.galmelix.properties.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.config.Settings2;

class SdkSettingsTest {

    /** Loaded afresh, so no application name was ever set, whatever the other tests set. */
    @Test
    void batchModeGivesTheStoredVersionWithoutAnApplicationName() throws Exception {
        // The code source is the classes folder or jar holding SdkSettings; the new loader reads
        // classes from it.
        URL classes = SdkSettings.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent shares only bootstrap classes, so the class gets its own fresh statics.
        // The try block closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
            Class<?> settings = loader.loadClass(SdkSettings.class.getName());
            // The methods must come from the freshly loaded class. Calling SdkSettings directly
            // would reach the copy in the test's own loader.
            settings.getMethod("setBatchMode", boolean.class).invoke(null, true);
            settings.getMethod("setApplicationVersion", String.class).invoke(null, "2.1");
            assertEquals("2.1", settings.getMethod("getApplicationVersion").invoke(null));
        }
    }

    /** 002's copy: its batch mode is a settings object without a buffer. */
    @Test
    void withoutABufferTheCopyGivesTheStoredVersionWithoutAName() throws Exception {
        URL classes = Settings2.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
            Class<?> settings = loader.loadClass(Settings2.class.getName());
            // The cast passes null as the single int[] argument; an uncast null would be taken as
            // the whole argument array.
            settings.getMethod("setBuffer", int[].class).invoke(null, (Object) null);
            settings.getMethod("setSecondaryLabel", String.class).invoke(null, "2.1");
            assertEquals("2.1", settings.getMethod("getVersion").invoke(null));
        }
    }
}
