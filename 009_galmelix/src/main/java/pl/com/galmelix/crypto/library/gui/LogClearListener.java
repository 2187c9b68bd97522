package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Open button (text set by setOpenText): opens the document in the system's viewer. */
class LogClearListener implements ActionListener {

	final SignatureDialog2 dialog;

	LogClearListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureDialog2's static invokeFinish, acting on this
		// listener's own dialog.
		SignatureDialog2.invokeFinish(this.dialog, e);
	}
}
