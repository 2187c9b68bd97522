package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The PIN dialog's Cancel button: hands the click to the dialog. */
class CancelButtonListener implements ActionListener {
    private final PinDialog dialog;

    CancelButtonListener(PinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes the dialog explicitly because the handler is static and shared with the Ok
        // button.
        PinDialog.handleCancel(dialog, e);
    }
}
