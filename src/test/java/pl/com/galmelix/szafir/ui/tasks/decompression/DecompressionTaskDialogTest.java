package pl.com.galmelix.szafir.ui.tasks.decompression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * The unpacking job (the step after decryption; runs under xvfb-run): the task dialog extracts
 * each archive of its task to its target and hands the ended task back. The task classes reach
 * the program's configuration and through it the engine, so they are looked up by name: until
 * they are in the build the test is skipped rather than failing to compile.
 */
class DecompressionTaskDialogTest {

    @TempDir
    Path dir;

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError ex) {
            return null;
        }
    }

    @Test
    void dialogUnpacksTheArchiveAndEndsTheTask() throws Exception {
        Class<?> dialogClass = load("pl.com.galmelix.szafir.ui.tasks.decompression.DecompressionTaskDialog");
        assumeTrue(dialogClass != null, "the task dialogs are not in the build yet");
        Class<?> taskClass = Class.forName("pl.com.galmelix.szafir.tasks.extra.DecompressionTask");
        Class<?> objectClass = Class.forName("pl.com.galmelix.szafir.tasks.extra.DecompressionTaskObject");
        Class<?> listenerClass = Class.forName("pl.com.galmelix.szafir.tasks.ITaskEventListener");
        // The program keeps its data under user.home. Not the test's own folder: once the dialog
        // closes it opens the task's info window over the main frame, whose threads go on writing
        // there after the test (and would race the folder's removal).
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());

        File zip = dir.resolve("doc.pdf.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("doc.pdf"));
            out.write("content".getBytes("UTF-8"));
            out.closeEntry();
        }
        ResourceIdentifier source = ResourceIdentifier.toResource(zip);
        ResourceIdentifier target = (ResourceIdentifier) source.clone();
        target.setName("doc.pdf");
        Object task = taskClass.getConstructor().newInstance();
        Object object = objectClass.getConstructor(ResourceIdentifier.class, ResourceIdentifier.class)
                .newInstance(source, target);
        taskClass.getMethod("addObject", objectClass).invoke(task, object);

        CountDownLatch ended = new CountDownLatch(1);
        Object[] endedTask = new Object[1];
        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[] {listenerClass},
                (proxy, method, args) -> {
                    if (method.getName().equals("endTask")) {
                        endedTask[0] = args[0];
                        ended.countDown();
                    }
                    return null;
                });

        JDialog[] dialog = new JDialog[1];
        EventQueue.invokeAndWait(() -> {
            try {
                dialog[0] = (JDialog) dialogClass.getConstructor(Frame.class).newInstance((Frame) null);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        try {
            // As DecompressionTaskExecutor does: execute is called and returns while a worker unpacks.
            dialogClass.getMethod("execute", taskClass, listenerClass).invoke(dialog[0], task, listener);
            assertTrue(ended.await(30, TimeUnit.SECONDS), "the task did not end");
            assertEquals(task, endedTask[0]);
            assertEquals("content", Files.readString(dir.resolve("doc.pdf")));
            Object ok = Class.forName("pl.com.galmelix.szafir.tasks.extra.DecompressionTOStatus").getField("OK").get(null);
            assertEquals(ok, objectClass.getMethod("getStatus").invoke(object));
        } finally {
            EventQueue.invokeAndWait(() -> dialog[0].dispose());
        }
    }
}
