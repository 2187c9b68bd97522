/*
 * Sends each action event to SignatureFrame.accessRunActionEight, with its frame as the first
 * argument.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Clear button. */
class ClearButtonListener implements ActionListener {

	final SignatureFrame frame;

	/**
	 * The frame is stored as given and only reaches the static method when a click arrives.
	 */
	ClearButtonListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureFrame.accessRunActionEight(this.frame, e);
	}
}
