/*
 * Sends each click to DocumentViewer.dispatchZoomOut for its owner, lowering the zoom by one
 * tenth.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener implements ActionListener {
	final DocumentViewer owner;
	ZoomOutListener(DocumentViewer owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		DocumentViewer.dispatchZoomOut(owner, e);
	}
}
