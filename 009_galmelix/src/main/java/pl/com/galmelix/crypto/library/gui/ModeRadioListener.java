/*
 * Relays each action event to SignatureFrame.accessRunOperationZero, together with the frame held
 * since construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Third mode button: runs the operation in mode 0. */
class ModeRadioListener implements ActionListener {

	final SignatureFrame frame;

	ModeRadioListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The frame is passed explicitly because the target method is static.
		SignatureFrame.accessRunOperationZero(this.frame, e);
	}
}
