package pl.com.galmelix.digitalsignature.dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The dialog is modal or modeless as its creator asks (run under xvfb-run). */
class ProgressDialogTest {

    @Test
    void modalFlagIsHonoured() {
        ProgressDialog modeless = new ProgressDialog(null, false, "header", "content");
        ProgressDialog modal = new ProgressDialog(null, true, "header", "content");
        assertFalse(modeless.isModal());
        assertTrue(modal.isModal());
        modeless.dispose();
        modal.dispose();
    }
}
