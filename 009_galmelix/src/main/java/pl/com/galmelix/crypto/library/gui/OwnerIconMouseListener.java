package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Click on the second (time-stamping) key's icon: shows its certificate. */
class OwnerIconMouseListener extends MouseAdapter {

	final SignatureFrame frame;

	OwnerIconMouseListener(SignatureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only clicks react; other mouse events do nothing. The event goes unchanged to
		// SignatureFrame's accessShowOwnerInfo.
		SignatureFrame.accessShowOwnerInfo(this.frame, e);
	}
}
