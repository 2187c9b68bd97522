package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Sign mode button: runs the operation in mode 1. */
class SignModeListener implements ActionListener {

	final SignDialog dialog;

	SignModeListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleSignAction, for this listener's
		// dialog.
		SignDialog.handleSignAction(this.dialog, e);
	}
}
