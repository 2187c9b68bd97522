package pl.com.galmelix.szafir.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.SignatureProperties;

/**
 * The signature page of a profile's settings (runs under xvfb-run).
 */
class SignaturePanelTest {

    @TempDir
    Path dir;

    @Test
    void savingAProfileThatUsesTheDefaultsKeepsItsOwnSignatureFolder() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        Profile profile = new Profile();
        SignatureProperties prop = profile.getSignatureProperties();
        // The temp folder gives the profile a folder of its own, unique to this run.
        prop.setDefaultSignatureFolder(dir.toString());
        // Switching to the default configuration keeps the profile's own folders.
        prop.setUseDefaultConfig(true);

        // With the defaults in use, writing the panel back must not replace the profile's folder
        // with the default profile's.
        EventQueue.invokeAndWait(() -> new SignaturePanel(profile, ConfigManager.getInstance().getDefaultProfile())
                .components2params());

        // This is compared as a string, in the same form it was set.
        assertEquals(dir.toString(), prop.getDefaultSignatureFolder());
    }
}
