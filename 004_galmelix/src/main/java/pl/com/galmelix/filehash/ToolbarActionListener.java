/*
 * Passes each action event to DocumentViewerTwo's static toolbar dispatcher, along with the viewer
 * it was created for.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener implements ActionListener {
	final DocumentViewerTwo owner;
	ToolbarActionListener(DocumentViewerTwo owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		DocumentViewerTwo.dispatchToolbarAction(owner, e);
	}
}
