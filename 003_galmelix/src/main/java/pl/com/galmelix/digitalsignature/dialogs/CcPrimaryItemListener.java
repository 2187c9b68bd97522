/*
 * Passes each item state change, unchanged, to handlePrimaryItem on the CertificateDialog supplied
 * to the constructor, adding nothing else.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CcPrimaryItemListener implements ItemListener {
	CcPrimaryItemListener (CertificateDialog certDialog) {
		super();
		this.mySource = certDialog;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		mySource.handlePrimaryItem (e);
	}
	
	final CertificateDialog mySource;
}
