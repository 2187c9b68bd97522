package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Click on the signing key's icon: shows its certificate. */
class IssuerIconMouseListener extends MouseAdapter {

	final SignatureFrame frame;

	IssuerIconMouseListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only clicks react; other mouse events do nothing. The event goes unchanged to
		// accessShowIssuerInfo.
		SignatureFrame.accessShowIssuerInfo(this.frame, e);
	}
}
