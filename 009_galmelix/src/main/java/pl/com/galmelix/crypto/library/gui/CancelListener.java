/*
 * Delegates every action event to SignDialog.handleKeyAction, passing the owning dialog explicitly
 * because that method is static.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Clear button (enabled by setControlsEnabled). */
class CancelListener implements ActionListener {

	final SignDialog dialog;

	CancelListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is passed through unchanged.
		SignDialog.handleKeyAction(this.dialog, e);
	}
}
