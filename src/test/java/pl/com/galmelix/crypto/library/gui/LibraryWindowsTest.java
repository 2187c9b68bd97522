/*
 * Starts two library windows through their main methods and waits until each is showing. After
 * each test, every open window is disposed so the next test starts with none.
 */
package pl.com.galmelix.crypto.library.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;

/** The library's windows start from their main and show (run under xvfb-run). */
class LibraryWindowsTest {

    /**
     * Polls up to 50 times at 100 ms intervals, so about five seconds. Each pass first flushes the
     * event queue so that work queued by main has run, then returns true at the first showing
     * window of the given type.
     */
    private static boolean shown(Class<?> type) throws Exception {
        for (int i = 0; i < 50; i++) {
            EventQueue.invokeAndWait(() -> { });
            if (Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isShowing())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @AfterEach
    void closeWindows() {
        Arrays.stream(Window.getWindows()).forEach(Window::dispose);
    }

    @Test
    void infoFrameAndProgressDialogStartFromTheirMain() throws Exception {
        InfoFrame.main(new String[0]);
        assertTrue(shown(InfoFrame.class));
        // ProgressDialog.main runs on its own thread, so the test thread is not held if main
        // blocks while the dialog is up.
        new Thread(() -> ProgressDialog.main(new String[0])).start();
        assertTrue(shown(ProgressDialog.class));
    }
}
