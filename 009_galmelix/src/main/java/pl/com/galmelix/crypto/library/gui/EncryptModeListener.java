package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Encrypt mode button: runs the operation in mode 0. */
class EncryptModeListener implements ActionListener {

	final SignDialog dialog;

	EncryptModeListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleEncryptAction, for this
		// listener's dialog.
		SignDialog.handleEncryptAction(this.dialog, e);
	}
}
