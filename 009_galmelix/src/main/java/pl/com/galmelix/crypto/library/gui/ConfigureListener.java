package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The button shown while no key is available: loads the keys again. */
class ConfigureListener implements ActionListener {

	final SignDialog dialog;

	ConfigureListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleCancelAction, for this
		// listener's dialog.
		SignDialog.handleCancelAction(this.dialog, e);
	}
}
