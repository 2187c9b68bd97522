package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Passes the dialog's resizing on to it (it keeps a minimum size). */
class DialogComponentListener extends ComponentAdapter {

	/**
	 * Final, so the listener stays tied to the one dialog it was registered on.
	 */
	final BaseKeyDialog dialog;

	DialogComponentListener(BaseKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		BaseKeyDialog.forwardResize(this.dialog, e);
	}
}
