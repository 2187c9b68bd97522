/*
 * Forwards each action event unchanged to the owning DocumentViewer's printAction, which holds all
 * the printing logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentPrintListener implements ActionListener {
	
	final DocumentViewer parent;	

	DocumentPrintListener(DocumentViewer p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.printAction(actionEvent);
	}
}
