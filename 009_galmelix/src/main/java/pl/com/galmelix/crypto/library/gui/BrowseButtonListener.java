/*
 * Forwards each action event, unchanged, to SignatureFrame.accessRunActionSeven, together with the
 * frame given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** Browse button: the controller's open(). */
class BrowseButtonListener implements ActionListener {

	final SignatureFrame frame;

	/**
	 * The frame is fixed for the listener's life, so one instance serves one frame.
	 */
	BrowseButtonListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureFrame.accessRunActionSeven(this.frame, e);
	}
}
