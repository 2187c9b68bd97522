/*
 * Forwards every action event, unchanged, to handleSecondaryAction on the CertificateDialog held
 * since construction, adding no logic of its own.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CcSecondaryActionListener implements ActionListener {
	CcSecondaryActionListener (CertificateDialog certDialog) {
		super();
		this.mySource = certDialog;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		mySource.handleSecondaryAction(e);
	}
	final CertificateDialog mySource;
}
