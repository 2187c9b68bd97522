/*
 * Opens the folder dialog on the event thread with a temporary folder as the start folder. A
 * selection listener is hooked into its private folderTree by reflection, and the dialog's first
 * activation is simulated. The test thread then waits for a selection and checks that it happened
 * on the event dispatch thread.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The folder dialog of the program's settings (runs under xvfb-run).
 */
class OpenFolderDialogTest {

    @TempDir
    Path dir;

    @Test
    void theStartFolderIsSelectedInTheTreeOnTheEventThread() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        // The listener counts this down; the test thread waits on it because the selection may
        // come after invokeAndWait has returned.
        CountDownLatch selected = new CountDownLatch(1);
        // Carries the listener's thread check from the event thread to the test thread.
        AtomicBoolean onEventThread = new AtomicBoolean();
        // The one-element array lets the lambdas store and reach the dialog, since they may
        // capture only effectively final locals.
        OpenFolderDialog[] dialog = new OpenFolderDialog[1];

        EventQueue.invokeAndWait(() -> {
            dialog[0] = new OpenFolderDialog(null, false, "test", dir.toFile());
            try {
                // The listener is added before windowActivated is called, so a selection made
                // during activation is caught.
                Field field = OpenFolderDialog.class.getDeclaredField("folderTree");
                field.setAccessible(true);
                ((JTree) field.get(dialog[0])).addTreeSelectionListener(evt -> {
                    onEventThread.set(EventQueue.isDispatchThread());
                    selected.countDown();
                });
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            // the dialog's first activation, when it opens
            dialog[0].windowActivated(null);
        });

        // Bounds the wait at 30 seconds; false here means no selection was made at all.
        assertTrue(selected.await(30, TimeUnit.SECONDS));
        // The dialog is disposed before the thread check, so a failing check still leaves it
        // disposed.
        EventQueue.invokeAndWait(() -> dialog[0].dispose());
        assertTrue(onEventThread.get());
    }
}
