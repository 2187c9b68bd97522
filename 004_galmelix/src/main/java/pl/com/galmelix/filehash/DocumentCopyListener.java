/*
 * Forwards each action event unchanged to the owning DocumentViewer's copyAction, which holds all
 * the copy logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentCopyListener implements ActionListener {
	
	final DocumentViewer parent;	

	DocumentCopyListener(DocumentViewer p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.copyAction(actionEvent);
	}
}
