package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The PIN dialog's Ok button: hands the click to the dialog. */
class OkButtonListener implements ActionListener {
    private final PinDialog dialog;

    OkButtonListener(PinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes the dialog explicitly because the handler is static and shared with the Cancel
        // button.
        PinDialog.handleOk(dialog, e);
    }
}
