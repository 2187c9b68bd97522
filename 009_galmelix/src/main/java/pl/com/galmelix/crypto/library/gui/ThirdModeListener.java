/*
 * Relays each action event to SignatureDialog2.invokeSignFirst, passing the dialog this listener
 * was built for.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Third mode button: runs the operation in mode 0. */
class ThirdModeListener implements ActionListener {

	final SignatureDialog2 dialog;

	ThirdModeListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The static call receives both the dialog and the unmodified event.
		SignatureDialog2.invokeSignFirst(this.dialog, e);
	}
}
