/*
 * Forwards every action event, unchanged, to handlePrimaryAction on the CertificateDialog held
 * since construction, adding no logic of its own.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CcPrimaryActionListener implements ActionListener {
	CcPrimaryActionListener (CertificateDialog certDialog) {
		super();
		this.mySource = certDialog;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		mySource.handlePrimaryAction(e);
	}
	final CertificateDialog mySource;
}
