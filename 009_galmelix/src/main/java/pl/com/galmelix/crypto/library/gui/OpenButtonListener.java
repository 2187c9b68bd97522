package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Open button: opens the document in the system's viewer. */
class OpenButtonListener implements ActionListener {

	final SignatureFrame frame;

	OpenButtonListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureFrame's static accessLaunchFile, for this
		// listener's frame.
		SignatureFrame.accessLaunchFile(this.frame, e);
	}
}
