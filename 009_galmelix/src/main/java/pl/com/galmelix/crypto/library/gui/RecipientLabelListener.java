package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Release on the second key's icon: shows its certificate. */
class RecipientLabelListener extends MouseAdapter {

	final SignDialog dialog;

	RecipientLabelListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// This reacts on release, not click, so a press that moves before release still triggers
		// it.
		SignDialog.handleLabelRelease(this.dialog, e);
	}
}
