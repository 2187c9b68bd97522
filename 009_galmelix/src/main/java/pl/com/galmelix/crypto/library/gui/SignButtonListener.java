/*
 * Forwards each action event to SignatureFrame.accessRunActionNine, with the frame captured at
 * construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Sign button. */
class SignButtonListener implements ActionListener {

	final SignatureFrame frame;

	/**
	 * Package-private, so only classes in this package can create it.
	 */
	SignButtonListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureFrame.accessRunActionNine(this.frame, e);
	}
}
