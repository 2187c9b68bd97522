/*
 * Relays each action event from the button it is attached to to SignatureDialog2.invokeSignLast,
 * together with the dialog it was built for.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Verify mode button: runs the operation in mode 2. */
class AlternateModeListener implements ActionListener {

	/**
	 * Set once in the constructor and read on every click.
	 */
	final SignatureDialog2 dialog;

	AlternateModeListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureDialog2.invokeSignLast(this.dialog, e);
	}
}
