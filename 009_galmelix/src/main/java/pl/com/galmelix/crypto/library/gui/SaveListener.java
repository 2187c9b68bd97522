/*
 * Sends every action event to SignatureDialog2.invokeLoadFile, with the dialog stored at
 * construction as its first argument.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Sign button (enabled by setSigningEnabled). */
class SaveListener implements ActionListener {

	/**
	 * Final, and set only by the package-private constructor.
	 */
	final SignatureDialog2 dialog;

	SaveListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureDialog2.invokeLoadFile(this.dialog, e);
	}
}
