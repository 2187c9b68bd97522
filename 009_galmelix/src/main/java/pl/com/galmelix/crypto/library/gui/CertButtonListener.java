/*
 * Passes each action event to SignatureDialog2.invokeSelectCert, along with the dialog this
 * listener was created for.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the user choose the signing key. */
class CertButtonListener implements ActionListener {

	final SignatureDialog2 dialog;

	CertButtonListener(SignatureDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// No state is kept between clicks, so each event makes exactly one call.
		SignatureDialog2.invokeSelectCert(this.dialog, e);
	}
}
