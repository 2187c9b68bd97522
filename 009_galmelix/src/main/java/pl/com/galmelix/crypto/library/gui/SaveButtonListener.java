package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Save button: asks where to save the document. */
class SaveButtonListener implements ActionListener {

	final SignatureFrame frame;

	SaveButtonListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the event unchanged to SignatureFrame's static accessRefreshLater, for this
		// listener's frame.
		SignatureFrame.accessRefreshLater(this.frame, e);
	}
}
