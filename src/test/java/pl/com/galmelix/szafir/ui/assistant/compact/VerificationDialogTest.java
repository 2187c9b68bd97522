package pl.com.galmelix.szafir.ui.assistant.compact;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.tasks.DataType;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * The verification wizard (runs under xvfb-run), opened to edit a task that already holds its
 * data.
 */
class VerificationDialogTest {

    @TempDir
    Path dir;

    @Test
    void aDirectoryTaskKeepsItsFolderWhenTheWizardOpens() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        VerificationTask task = new VerificationTask();
        task.setDataType(DataType.DIRECTORY);
        // The task's single object is the temp folder itself.
        task.addObject(new VerificationTaskObject(ResourceIdentifier.toResource(dir.toFile())));

        VerificationDialog[] dialog = new VerificationDialog[1];
        // The dialog is built before the asserts run, so whatever its constructor does to the task
        // has already happened.
        EventQueue.invokeAndWait(() -> dialog[0] = new VerificationDialog((Frame) null, task));
        try {
            assertEquals(DataType.DIRECTORY, task.getDataType());
            assertEquals(1, task.getObjectCount());
            // Both sides are made absolute, so a relative and an absolute form of the same folder
            // compare equal.
            assertEquals(dir.toFile().getAbsoluteFile(), task.getObject(0).getObject().toFile().getAbsoluteFile());
        } finally {
            EventQueue.invokeAndWait(() -> dialog[0].dispose());
        }
    }
}
