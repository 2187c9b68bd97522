package pl.com.galmelix.szafir.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.EArchiwumProperties;
import pl.com.galmelix.szafir.config.Profile;

/**
 * A profile's own e-archive settings edited in Configuration: a new address typed, e-archive
 * switched off and on again, then saved.
 */
class EArchiwumPanelTest {

    @Test
    void aTypedAddressOutlastsSwitchingTheArchiveOffAndOn() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        Profile profile = new Profile();
        EArchiwumProperties settings = profile.getEArchiwumProperties();
        // The profile uses its own e-archive settings rather than the default profile's, so the
        // panel edits these.
        settings.setUseDefaultConfig(false);
        settings.setEnabled(true);
        settings.setServiceURL("http://127.0.0.1:8321/archive");
        EArchiwumPanel panel = new EArchiwumPanel(profile, ConfigManager.getInstance().getDefaultProfile());

        ((JTextField) field(panel, "urlTextField")).setText("http://127.0.0.1:8322/archive");
        JCheckBox enabled = (JCheckBox) field(panel, "enabledCheckBox");
        // Off and then on leaves the checkbox as it began. The address typed before the toggle
        // must survive both clicks.
        enabled.doClick();
        enabled.doClick();
        // This writes the panel back into the settings. The assert expects the typed address, not
        // the one set up above.
        panel.components2params();

        assertEquals("http://127.0.0.1:8322/archive", settings.getServiceURL());
    }

    /**
     * Reads a private field of the panel by name. If the field is renamed, this fails with
     * NoSuchFieldException.
     */
    private static Object field(EArchiwumPanel panel, String name) throws ReflectiveOperationException {
        Field field = EArchiwumPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }
}
