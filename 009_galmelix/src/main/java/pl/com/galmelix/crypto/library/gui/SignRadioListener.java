package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Sign mode button: runs the operation in mode 1. */
class SignRadioListener implements ActionListener {

	final SignatureFrame frame;

	SignRadioListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureFrame's static accessRunOperationOne, for this
		// listener's frame.
		SignatureFrame.accessRunOperationOne(this.frame, e);
	}
}
