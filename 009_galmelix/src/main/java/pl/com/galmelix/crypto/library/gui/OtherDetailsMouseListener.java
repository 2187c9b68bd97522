package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Click on the second (time-stamping) key's icon: shows its certificate. */
class OtherDetailsMouseListener extends MouseAdapter {

	final SignatureDialog2 dialog;

	OtherDetailsMouseListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only clicks react; other mouse events do nothing. The event goes unchanged to
		// SignatureDialog2's invokeOtherCertLink.
		SignatureDialog2.invokeOtherCertLink(this.dialog, e);
	}
}
