/*
 * Routes each action event to DocumentViewerTwo.dispatchSecondary, passing the DocumentViewerTwo
 * given at construction together with the event.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer.
 */
class ViewerSecondaryActionAdapter implements ActionListener {
	
	final DocumentViewerTwo owner;
	
	ViewerSecondaryActionAdapter(final DocumentViewerTwo owner) {
		this.owner	= owner;
	}

	public void actionPerformed(final ActionEvent event) {
		DocumentViewerTwo.dispatchSecondary(owner, event);
	}

}
