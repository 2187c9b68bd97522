package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Click on the signing key's icon: shows its certificate. */
class DetailsMouseListener extends MouseAdapter {

	final SignatureDialog2 dialog;

	DetailsMouseListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only clicks react; other mouse events do nothing. The event goes unchanged to
		// invokeCertLink.
		SignatureDialog2.invokeCertLink(this.dialog, e);
	}
}
