package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The button next to Browse: asks to cancel the remaining tasks. */
class ClearListener implements ActionListener {

	final SignDialog dialog;

	ClearListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleHelpAction, for this listener's
		// dialog.
		SignDialog.handleHelpAction(this.dialog, e);
	}
}
