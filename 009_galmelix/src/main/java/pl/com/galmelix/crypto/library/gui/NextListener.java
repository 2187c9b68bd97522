package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Save button (enabled by setSaveEnabled): asks where to save the document. */
class NextListener implements ActionListener {

	final SignDialog dialog;

	NextListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleOpenAction, for this listener's
		// dialog.
		SignDialog.handleOpenAction(this.dialog, e);
	}
}
