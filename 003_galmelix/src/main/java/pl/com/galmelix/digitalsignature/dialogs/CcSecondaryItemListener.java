/*
 * Passes each item state change, unchanged, to handleSecondaryItem on the CertificateDialog
 * supplied to the constructor, adding nothing else.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CcSecondaryItemListener implements ItemListener {
	CcSecondaryItemListener (CertificateDialog certDialog) {
		super();
		this.mySource = certDialog;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		mySource.handleSecondaryItem (e);
	}
	
	final CertificateDialog mySource;
}
