package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Click on the signing key's icon: shows its certificate. */
class CertLabelListener extends MouseAdapter {

	final SignDialog dialog;

	CertLabelListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only clicks react; other mouse events do nothing. The event goes unchanged to
		// handleLabelClick.
		SignDialog.handleLabelClick(this.dialog, e);
	}
}
