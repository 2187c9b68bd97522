package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Second button of the action panel: asks to cancel the remaining tasks. */
class BrowseListener implements ActionListener {

	final SignatureDialog2 dialog;

	BrowseListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureDialog2's static invokeNextStep, acting on this
		// listener's own dialog.
		SignatureDialog2.invokeNextStep(this.dialog, e);
	}
}
