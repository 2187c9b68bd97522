/*
 * Forwards each action event to SignatureDialog2.invokeVerifyFile, supplying the dialog captured
 * when the listener was made.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Clear button (enabled by setControlsEnabled). */
class LoadListener implements ActionListener {

	final SignatureDialog2 dialog;

	LoadListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Makes one static call per event, and the event object goes through untouched.
		SignatureDialog2.invokeVerifyFile(this.dialog, e);
	}
}
