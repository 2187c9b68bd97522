/*
 * Forwards every Swing change event, unchanged, to handleChange on the CertificateDialog held
 * since construction, adding no logic of its own.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CcChangeListener implements ChangeListener {
	CcChangeListener (CertificateDialog certDialog) {
		super();
		this.mySource = certDialog;
	}
	@Override
	public void stateChanged (ChangeEvent e) {
		mySource.handleChange (e);
	}
	
	final CertificateDialog mySource;
}
