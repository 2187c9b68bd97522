/*
 * Builds VerificationSettings with a timestamp as the main time source, user time as the fallback
 * and a stored user time. It hands them to a VerificationSettingsDialog on the event thread and
 * clicks OK. It then checks that both the fallback source and the stored time come back unchanged.
 */
package pl.com.galmelix.szafir.ui.assistant.verification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationSettings;

/**
 * The verification options dialog (runs under xvfb-run).
 */
class VerificationSettingsDialogTest {

    @Test
    void okKeepsAStoredUserTimeFallback() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        // Any fixed instant will do: the test only compares this same Date with what is left after
        // OK.
        Date userTime = new Date(1262304000000L);
        VerificationSettings settings = new VerificationSettings();
        settings.setTimeSource(TimeSource.TIMESTAMP);
        settings.setAlternativeTimeSource(TimeSource.USER_TIME);
        settings.setUserTime(userTime);

        // invokeAndWait blocks until the dialog has been built, used and disposed, so the
        // assertions below read the settings after OK has applied them.
        EventQueue.invokeAndWait(() -> {
            VerificationSettingsDialog dialog = new VerificationSettingsDialog((Frame) null, true);
            try {
                dialog.setSettingsWrapper(settings);
                // acceptButton is private, so reflection reaches it. doClick then runs its action
                // listeners on this thread, as a real click would.
                Field ok = VerificationSettingsDialog.class.getDeclaredField("acceptButton");
                ok.setAccessible(true);
                ((JButton) ok.get(dialog)).doClick();
            } catch (ReflectiveOperationException ex) {
                // Wrapping the checked exception lets it leave the Runnable, and invokeAndWait
                // rethrows it inside an InvocationTargetException, which fails the test.
                throw new IllegalStateException(ex);
            } finally {
                dialog.dispose();
            }
        });

        assertEquals(TimeSource.USER_TIME, settings.getAlternativeTimeSource());
        assertEquals(userTime, settings.getUserTime());
    }
}
