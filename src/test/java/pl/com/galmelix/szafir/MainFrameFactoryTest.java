package pl.com.galmelix.szafir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's main window as Szafir.main builds it (runs under xvfb-run). The frame's classes
 * reach most of the engine, so they are looked up by name: until they are in the build the test
 * is skipped rather than failing to compile.
 */
class MainFrameFactoryTest {

    @TempDir
    Path home;

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    @Test
    void mainFrameShowsWithItsMenusAndWritesTheDefaultConfiguration() throws Exception {
        Class<?> factory = load("pl.com.galmelix.szafir.MainFrameFactory");
        Class<?> configManager = load("pl.com.galmelix.szafir.config.ConfigManager");
        assumeTrue(factory != null && configManager != null, "the main frame is not in the build yet");

        // The program keeps its data under user.home (no APPDATA here): the test's own folder.
        System.setProperty("user.home", home.toString());
        Method getMainFrame = factory.getDeclaredMethod("getMainFrame");
        final JFrame[] frame = new JFrame[1];
        EventQueue.invokeAndWait(() -> {
            try {
                frame[0] = (JFrame) getMainFrame.invoke(null);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            frame[0].setVisible(true);
        });
        try {
            assertTrue(frame[0].isShowing());
            assertEquals(configManager.getMethod("getApplicationNameAndFullVersion").invoke(null), frame[0].getTitle());
            // File, Tools, Window, Help
            assertEquals(4, frame[0].getJMenuBar().getMenuCount());
            String folder = (String) configManager.getMethod("getApplicationNameAndVersion").invoke(null);
            assertTrue(new File(home.toFile(), "KIR/" + folder + "/config/config.xml").isFile());
        } finally {
            EventQueue.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
