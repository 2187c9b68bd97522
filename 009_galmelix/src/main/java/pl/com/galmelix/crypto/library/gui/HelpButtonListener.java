package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** The button next to Browse: asks to cancel the remaining tasks. */
class HelpButtonListener implements ActionListener {

	final SignatureFrame frame;

	HelpButtonListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureFrame's static accessStopOperation, for this
		// listener's frame.
		SignatureFrame.accessStopOperation(this.frame, e);
	}
}
