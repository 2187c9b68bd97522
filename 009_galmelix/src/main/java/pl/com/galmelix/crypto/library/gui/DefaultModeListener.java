/*
 * Turns a button action into a call to SignatureDialog2.invokeSignSecond, with the held dialog and
 * the original event.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Sign mode button: runs the operation in mode 1. */
class DefaultModeListener implements ActionListener {

	/**
	 * Bound once in the constructor and read on each click.
	 */
	final SignatureDialog2 dialog;

	DefaultModeListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureDialog2.invokeSignSecond(this.dialog, e);
	}
}
