/*
 * Forwards each action event unchanged to the owning DocumentViewerTwo's closeAction, which holds
 * all the closing logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentTwoCloseListener implements ActionListener {
	
	final DocumentViewerTwo parent;	

	DocumentTwoCloseListener(DocumentViewerTwo p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.closeAction(actionEvent);
	}
}
