/*
 * Forwards each action event unchanged to the owning DocumentViewerTwo's openAction, which holds
 * all the opening logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentTwoOpenListener implements ActionListener {
	
	final DocumentViewerTwo parent;	

	DocumentTwoOpenListener(DocumentViewerTwo p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.openAction(actionEvent);
	}
}
