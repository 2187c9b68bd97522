/*
 * Routes each action event to DocumentViewer.dispatchRedraw, passing the DocumentViewer given at
 * construction together with the event.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer.
 */
class SkipForwardListener implements ActionListener {
	
	final DocumentViewer owner;
	
	SkipForwardListener(final DocumentViewer owner) {
		this.owner	= owner;
	}

	public void actionPerformed(final ActionEvent event) {
		DocumentViewer.dispatchRedraw(owner, event);
	}

}
