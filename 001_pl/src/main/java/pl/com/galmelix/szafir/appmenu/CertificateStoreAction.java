/*
 * Menu action that opens the certificate store dialog, with the main frame passed as its owner and
 * true as its second argument.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.certstore.CertificateStoreDialog;

public class CertificateStoreAction extends AbstractApplicationAction {
	
	public CertificateStoreAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(CertificateStoreAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-certStore16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		// A new CertificateStoreDialog instance is built on every click. The main frame is looked
		// up again each time through MainFrameFactory rather than being held by this action.
		CertificateStoreDialog dialog = new CertificateStoreDialog(MainFrameFactory.getMainFrame(), true);
		dialog.setVisible(true);
	}

}
