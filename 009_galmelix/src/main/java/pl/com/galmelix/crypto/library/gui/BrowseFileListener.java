/*
 * Hands each action event to the static SignDialog.handleCertificateAction, with the dialog stored
 * at construction as its first argument.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Browse button: the controller's open(). */
class BrowseFileListener implements ActionListener {

	/**
	 * Final, so the listener cannot be moved to another dialog.
	 */
	final SignDialog dialog;

	BrowseFileListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignDialog.handleCertificateAction(this.dialog, e);
	}
}
