package pl.com.galmelix.szafir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;

/**
 * The program's main window as Szafir.main builds it (runs under xvfb-run). The frame's classes
 * reach the signers, so the factory is looked up by name: until it is in the build the test is
 * skipped rather than failing to compile.
 */
class MainFrameFactoryTest {

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError ex) {
            return null;
        }
    }

    @Test
    void mainFrameShowsWithItsMenusAndWritesTheDefaultConfiguration() throws Exception {
        Class<?> factory = load("pl.com.galmelix.szafir.MainFrameFactory");
        assumeTrue(factory != null, "the main frame is not in the build yet");

        // The program keeps its data under user.home (no APPDATA here), read once per JVM. Not a
        // @TempDir: the frame's threads go on writing there after the test (and would race the
        // folder's removal); the same folder as the other szafir tests.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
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
            assertEquals(ConfigManager.getApplicationNameAndFullVersion(), frame[0].getTitle());
            // File, Tools, Window, Help
            assertEquals(4, frame[0].getJMenuBar().getMenuCount());
            assertTrue(new File(ApplicationFolderManager.getInstance().getConfigPath(), "config.xml").isFile());
        } finally {
            EventQueue.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
