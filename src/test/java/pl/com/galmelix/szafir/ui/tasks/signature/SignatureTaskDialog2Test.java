/*
 * Drives the signing dialog through one run whose source file does not exist, reaching private
 * fields and the yes-button handler by reflection. A container listener on dynamicPanel records,
 * for each panel added, whether that happened on the event dispatch thread, and a latch waits for
 * the summary panel. The test then checks that the document ended in ERROR, that at least two
 * panels were added, and that none was added off the event thread.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * The signing task dialog (runs under xvfb-run): the user clicks sign and the signing thread
 * shows its progress and the summary.
 */
class SignatureTaskDialog2Test {

    @TempDir
    Path dir;

    @Test
    void theSigningThreadSwapsThePanelsOnTheEventThread() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        // The source is gone by the time sign is clicked: the thread shows the progress panel,
        // marks the document ERROR and shows the summary, with no key needed.
        SignatureTask task = new SignatureTask();
        task.setFormat(SignatureType.XAdES_BES);
        // Both paths lie in the temporary folder, but doc.txt is never written, so the signing
        // goes down its error path.
        SignatureTaskObject object = new SignatureTaskObject(ResourceIdentifier.toResource(dir.resolve("doc.txt").toFile()),
                ResourceIdentifier.toResource(dir.resolve("doc.txt.xades").toFile()));
        task.addObject(object);
        // Both methods are empty because the test watches panels, not task events.
        ITaskEventListener listener = new ITaskEventListener() {
            public void startTask(AbstractTask abstractTask) {
            }

            public void endTask(AbstractTask abstractTask) {
            }
        };

        SignatureTaskDialog2[] dialog = new SignatureTaskDialog2[1];
        // The dialog is built on the event thread; execute is then called from the test thread.
        EventQueue.invokeAndWait(() -> dialog[0] = new SignatureTaskDialog2((Frame) null));
        try {
            dialog[0].execute(task, listener);
            // Index 2 of panelArray is taken as the summary panel. It is read before signing
            // starts so that the listener can match it by identity.
            JPanel summary = ((JPanel[]) field(dialog[0], "panelArray"))[2];
            // A CopyOnWriteArrayList because the event thread adds to it while the test thread
            // reads it afterwards.
            List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
            CountDownLatch summaryShown = new CountDownLatch(1);
            ((JPanel) field(dialog[0], "dynamicPanel")).addContainerListener(new ContainerAdapter() {
                @Override
                public void componentAdded(ContainerEvent e) {
                    onEventThread.add(EventQueue.isDispatchThread());
                    if (e.getChild() == summary) {
                        summaryShown.countDown();
                    }
                }
            });
            // As nextObject and the yes button do on the event thread.
            Method yes = SignatureTaskDialog2.class.getDeclaredMethod("yesButtonActionPerformed", ActionEvent.class);
            yes.setAccessible(true);
            EventQueue.invokeAndWait(() -> {
                try {
                    ((SignatureTaskIterator) field(dialog[0], "taskIterator")).next();
                    // The cast passes a null ActionEvent as the single argument rather than a null
                    // argument array.
                    yes.invoke(dialog[0], (Object) null);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            });

            // Bounds the wait at 30 seconds; the signing runs on its own thread, so the panels
            // arrive later.
            assertTrue(summaryShown.await(30, TimeUnit.SECONDS), "the summary was not shown");
            assertEquals(SignatureTOStatus.ERROR, object.getStatus());
            // At least two allows the progress and summary panels plus any further additions.
            assertTrue(onEventThread.size() >= 2, "the progress and summary panels were not both shown");
            assertFalse(onEventThread.contains(Boolean.FALSE), "a panel was swapped off the event thread");
        } finally {
            // Runs even when an assertion fails, disposing the dialog on the event thread.
            EventQueue.invokeAndWait(() -> dialog[0].dispose());
        }
    }

    /**
     * Reads a private field of the dialog by name. It throws a ReflectiveOperationException if no
     * field has that name.
     */
    private static Object field(SignatureTaskDialog2 dialog, String name) throws ReflectiveOperationException {
        Field field = SignatureTaskDialog2.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(dialog);
    }
}
