package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Passes the dialog's opening and closing on to it (and so to its controller). */
class DialogWindowListener extends WindowAdapter {

	final BaseKeyDialog dialog;

	DialogWindowListener(BaseKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// This fires when the user asks to close, before the window is disposed.
		BaseKeyDialog.forwardWindowClosing(this.dialog, e);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		// This fires once, when the dialog is first made visible.
		BaseKeyDialog.forwardWindowOpened(this.dialog, e);
	}
}
