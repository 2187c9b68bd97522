/*
 * Passes each action event to SignatureDialog2.invokeSelectOther, along with the dialog recorded
 * when the listener was created.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the user choose the second (time-stamping) key. */
class OtherBrowseListener implements ActionListener {

	final SignatureDialog2 dialog;

	OtherBrowseListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The listener adds no checks of its own before this call.
		SignatureDialog2.invokeSelectOther(this.dialog, e);
	}
}
