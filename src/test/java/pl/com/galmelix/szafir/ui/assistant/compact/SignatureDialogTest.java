package pl.com.galmelix.szafir.ui.assistant.compact;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;

/**
 * The signing assistant opened on a task to edit it (as the task list does; runs under xvfb-run):
 * the dialog works on that task, whichever profile is active.
 */
class SignatureDialogTest {

    @Test
    void dialogKeepsTheTaskItIsGiven() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        ConfigManager configManager = ConfigManager.getInstance();
        // This changes the active profile of the ConfigManager shared by the JVM. The rollback in
        // finally undoes it for the tests that follow.
        configManager.setActiveProfile(configManager.getProfile(1));
        SignatureTask task = new SignatureTask(configManager.getActiveProfile().getSignatureProperties().getSignatureTaskTemplate());

        // A one-slot holder, since the lambda run on the event thread can only assign into an
        // effectively final variable.
        SignatureDialog[] dialog = new SignatureDialog[1];
        try {
            EventQueue.invokeAndWait(() -> dialog[0] = new SignatureDialog((Frame) null, task));
            assertSame(task, dialog[0].getSignatureTask());
        } finally {
            // This is null if the constructor threw, and then only the rollback runs.
            if (dialog[0] != null) {
                EventQueue.invokeAndWait(() -> dialog[0].dispose());
            }
            configManager.rollback();
        }
    }
}
