package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** First button of the action panel (SignatureFrame's Browse): the controller's open(). */
class ChooseListener implements ActionListener {

	final SignatureDialog2 dialog;

	ChooseListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureDialog2's static invokeSaveFile, acting on this
		// listener's own dialog.
		SignatureDialog2.invokeSaveFile(this.dialog, e);
	}
}
