/*
 * Routes each action event to DocumentViewerTwo.dispatchAction, passing the DocumentViewerTwo
 * given at construction together with the event.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer.
 */
class ViewerActionAdapter implements ActionListener {
	
	final DocumentViewerTwo owner;
	
	ViewerActionAdapter(final DocumentViewerTwo owner) {
		this.owner	= owner;
	}

	public void actionPerformed(final ActionEvent event) {
		DocumentViewerTwo.dispatchAction(owner, event);
	}

}
