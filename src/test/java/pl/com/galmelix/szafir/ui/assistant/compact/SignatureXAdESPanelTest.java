package pl.com.galmelix.szafir.ui.assistant.compact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.tasks.SignatureTask;

/**
 * The XAdES parameters of the signing assistant (runs under xvfb-run): XAdES-A is not offered for
 * a countersignature, so the panel falls back to XAdES-BES in the task as well as in its list.
 */
class SignatureXAdESPanelTest {

    @Test
    void counterSignatureTurnsXAdESAIntoXAdESBES() throws Exception {
        SignatureTask task = new SignatureTask();
        task.setFormat(SignatureType.XAdES_A);
        task.setCounterSignature(true);

        // The panel is built on the event thread and reads the task through the supplier. Building
        // it alone must rewrite the task's format. The change listener does nothing.
        EventQueue.invokeAndWait(() -> new SignatureXAdESPanel(() -> task, param -> { }));

        assertTrue(task.isCounterSignature());
        assertEquals(SignatureType.XAdES_BES, task.getFormat());
    }
}
