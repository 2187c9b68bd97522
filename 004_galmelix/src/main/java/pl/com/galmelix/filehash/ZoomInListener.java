/*
 * Sends each click to DocumentViewer.dispatchZoomIn for its owner, raising the zoom by one tenth.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener implements ActionListener {
	final DocumentViewer owner;
	ZoomInListener(DocumentViewer owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		DocumentViewer.dispatchZoomIn(owner, e);
	}
}
