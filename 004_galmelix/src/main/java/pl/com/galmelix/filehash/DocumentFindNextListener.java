/*
 * Forwards each action event unchanged to the owning DocumentViewer's findNextAction, which
 * continues the search from there.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentFindNextListener implements ActionListener {
	
	final DocumentViewer parent;	

	DocumentFindNextListener(DocumentViewer p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.findNextAction(actionEvent);
	}
}
