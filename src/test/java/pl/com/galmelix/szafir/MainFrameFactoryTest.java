package pl.com.galmelix.szafir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;

/** The program's main window as Szafir.main builds it (runs under xvfb-run). */
class MainFrameFactoryTest {

    @Test
    void mainFrameShowsWithItsMenusAndWritesTheDefaultConfiguration() throws Exception {
        // The program keeps its data under user.home (no APPDATA here), read once per JVM. Not a
        // @TempDir: the frame's threads go on writing there after the test (and would race the
        // folder's removal); the same folder as the other szafir tests.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        final JFrame[] frame = new JFrame[1];
        // Built and shown on the event dispatch thread as Swing requires; the array carries the
        // frame out of the lambda.
        EventQueue.invokeAndWait(() -> {
            frame[0] = MainFrameFactory.getMainFrame();
            frame[0].setVisible(true);
        });
        try {
            assertTrue(frame[0].isShowing());
            assertEquals(ConfigManager.getApplicationNameAndFullVersion(), frame[0].getTitle());
            // File, Tools, Window, Help
            assertEquals(4, frame[0].getJMenuBar().getMenuCount());
            // config.xml must exist once the frame is built; another test sharing the folder may
            // also have left it there.
            assertTrue(new File(ApplicationFolderManager.getInstance().getConfigPath(), "config.xml").isFile());
        } finally {
            // Disposed on the event dispatch thread too, even when an assertion failed.
            EventQueue.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
