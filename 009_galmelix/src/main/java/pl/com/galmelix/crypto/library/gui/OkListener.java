/*
 * Hands each action event to SignDialog.handleSaveAction, giving it the dialog this listener was
 * constructed with.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Sign button (enabled by setSigningEnabled). */
class OkListener implements ActionListener {

	final SignDialog dialog;

	/**
	 * Stores the dialog once, and the listener keeps no other state.
	 */
	OkListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignDialog.handleSaveAction(this.dialog, e);
	}
}
