package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The button shown while no key is available: loads the keys again. */
class ExportListener implements ActionListener {

	final SignatureDialog2 dialog;

	ExportListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureDialog2's static invokeRefresh, for this
		// listener's dialog.
		SignatureDialog2.invokeRefresh(this.dialog, e);
	}
}
