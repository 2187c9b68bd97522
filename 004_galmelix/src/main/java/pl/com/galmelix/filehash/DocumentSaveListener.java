/*
 * Forwards each action event unchanged to the owning DocumentViewer's saveAction, which holds all
 * the saving logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentSaveListener implements ActionListener {
	
	final DocumentViewer parent;	

	DocumentSaveListener(DocumentViewer p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.saveAction(actionEvent);
	}
}
