package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The viewer's toolbar button at this place; DocumentViewer's accessors follow the toolbar's order. */
class RotateLeftListener implements ActionListener {
	final DocumentViewer owner;
	RotateLeftListener(DocumentViewer owner) {
		this.owner = owner;
	}
	/**
	 * Forwards the event unchanged. The behaviour belongs to the accessor it calls.
	 */
	public void actionPerformed(ActionEvent e) {
		DocumentViewer.handleResetPage(owner, e);
	}
}
