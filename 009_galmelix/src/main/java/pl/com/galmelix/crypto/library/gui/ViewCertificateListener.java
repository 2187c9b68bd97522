/*
 * Routes each action event of its button to SignDialog.handleRefreshAction, together with the
 * dialog stored at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the user choose the signing key. */
class ViewCertificateListener implements ActionListener {

	final SignDialog dialog;

	ViewCertificateListener(SignDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SignDialog.handleRefreshAction(this.dialog, e);
	}
}
