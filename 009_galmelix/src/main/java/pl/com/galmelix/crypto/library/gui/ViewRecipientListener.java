package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the user choose the second key (the recipient's). */
class ViewRecipientListener implements ActionListener {

	final SignDialog dialog;

	ViewRecipientListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleCloseAction, for this listener's
		// dialog.
		SignDialog.handleCloseAction(this.dialog, e);
	}
}
