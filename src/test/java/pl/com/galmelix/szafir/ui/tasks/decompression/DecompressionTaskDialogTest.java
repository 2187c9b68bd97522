package pl.com.galmelix.szafir.ui.tasks.decompression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTOStatus;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTaskObject;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * The unpacking job (the step after decryption; runs under xvfb-run): the task dialog extracts
 * each archive of its task to its target and hands the ended task back.
 */
class DecompressionTaskDialogTest {

    @TempDir
    Path dir;

    @Test
    void dialogUnpacksTheArchiveAndEndsTheTask() throws Exception {
        // The program keeps its data under user.home. Not the test's own folder: once the dialog
        // closes it opens the task's info window over the main frame, whose threads go on writing
        // there after the test (and would race the folder's removal).
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());

        // The archive holds a single entry, doc.pdf, whose text is "content".
        File zip = dir.resolve("doc.pdf.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("doc.pdf"));
            out.write("content".getBytes("UTF-8"));
            out.closeEntry();
        }
        ResourceIdentifier source = ResourceIdentifier.toResource(zip);
        // The target is the source renamed to doc.pdf, so the unpacked file lands beside the
        // archive in the temp folder.
        ResourceIdentifier target = (ResourceIdentifier) source.clone();
        target.setName("doc.pdf");
        DecompressionTask task = new DecompressionTask();
        DecompressionTaskObject object = new DecompressionTaskObject(source, target);
        task.addObject(object);

        // The latch lets the test wait for endTask. Its countDown also makes the write to
        // endedTask[0] visible once await returns.
        CountDownLatch ended = new CountDownLatch(1);
        AbstractTask[] endedTask = new AbstractTask[1];
        ITaskEventListener listener = new ITaskEventListener() {
            public void startTask(AbstractTask abstractTask) {
            }

            public void endTask(AbstractTask abstractTask) {
                endedTask[0] = abstractTask;
                ended.countDown();
            }
        };

        DecompressionTaskDialog[] dialog = new DecompressionTaskDialog[1];
        // The dialog is built on the event thread, but execute below is called from the test
        // thread.
        EventQueue.invokeAndWait(() -> dialog[0] = new DecompressionTaskDialog((Frame) null));
        try {
            // As DecompressionTaskExecutor does: execute is called and returns while a worker unpacks.
            dialog[0].execute(task, listener);
            // The 30-second bound turns a hung worker into a failure instead of a hang.
            assertTrue(ended.await(30, TimeUnit.SECONDS), "the task did not end");
            assertEquals(task, endedTask[0]);
            assertEquals("content", Files.readString(dir.resolve("doc.pdf")));
            // Beside the file on disk, the task object's own status must be OK.
            assertEquals(DecompressionTOStatus.OK, object.getStatus());
        } finally {
            // The dialog is disposed on the event thread even when an assert fails.
            EventQueue.invokeAndWait(() -> dialog[0].dispose());
        }
    }
}
