/*
 * Forwards each action event unchanged to the owning DocumentViewer's findAction, which holds all
 * the search logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentFindListener implements ActionListener {
	
	final DocumentViewer parent;	

	DocumentFindListener(DocumentViewer p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.findAction(actionEvent);
	}
}
