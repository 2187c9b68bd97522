package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Open button (text set by setOpenText): opens the document in the system's viewer. */
class BackListener implements ActionListener {

	final SignDialog dialog;

	BackListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignDialog's static handleDetailsAction, for this
		// listener's dialog.
		SignDialog.handleDetailsAction(this.dialog, e);
	}
}
