/*
 * Passes each action event to DocumentViewerTwo's static navigation dispatcher, along with the
 * viewer it was created for.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NavigationActionListener implements ActionListener {
	final DocumentViewerTwo owner;
	NavigationActionListener(DocumentViewerTwo owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		DocumentViewerTwo.dispatchNavigationAction(owner, e);
	}
}
