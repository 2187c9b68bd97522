package pl.com.galmelix.szafir.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.config.ConfigManager;

/**
 * The administrator password options of Configuration (runs under xvfb-run).
 */
class OptionsDialogTest {

    @Test
    void closingByTheWindowButtonOrEscapeDropsTheChangesAsCancelDoes() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        boolean saved = ConfigManager.getInstance().getGlobalParams().isPasswordBeforeSaveConfig();

        EventQueue.invokeAndWait(() -> {
            OptionsDialog dialog = new OptionsDialog(null, false);
            // a change made while the dialog is open, as its password dialogs make them
            ConfigManager.getInstance().getGlobalParams().setPasswordBeforeSaveConfig(!saved);
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        });
        assertEquals(saved, ConfigManager.getInstance().getGlobalParams().isPasswordBeforeSaveConfig());

        EventQueue.invokeAndWait(() -> {
            OptionsDialog dialog = new OptionsDialog(null, false);
            ConfigManager.getInstance().getGlobalParams().setPasswordBeforeSaveConfig(!saved);
            JRootPane root = dialog.getRootPane();
            Object key = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            root.getActionMap().get(key).actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, null));
        });
        assertEquals(saved, ConfigManager.getInstance().getGlobalParams().isPasswordBeforeSaveConfig());
    }
}
