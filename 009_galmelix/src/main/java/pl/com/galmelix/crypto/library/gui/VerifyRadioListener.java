/*
 * Connects a button to its SignatureFrame: each click is handed, with its event, to the frame's
 * static accessRunOperationTwo.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Verify mode button: runs the operation in mode 2. */
class VerifyRadioListener implements ActionListener {

	final SignatureFrame frame;

	VerifyRadioListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureFrame.accessRunOperationTwo(this.frame, e);
	}
}
