package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Verify mode button: runs the operation in mode 2. */
class VerifyModeListener implements ActionListener {

	final SignDialog dialog;

	VerifyModeListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleVerifyAction, for this
		// listener's dialog.
		SignDialog.handleVerifyAction(this.dialog, e);
	}
}
