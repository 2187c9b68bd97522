package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Save button (enabled by setSaveEnabled): asks where to save the document. */
class LogSaveListener implements ActionListener {

	final SignatureDialog2 dialog;

	LogSaveListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureDialog2's static invokeConfirm, acting on this
		// listener's own dialog.
		SignatureDialog2.invokeConfirm(this.dialog, e);
	}
}
