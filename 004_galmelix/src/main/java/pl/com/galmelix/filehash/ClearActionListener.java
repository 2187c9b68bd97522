/*
 * Forwards every action event it receives, along with the viewer it was built with, to
 * DocumentViewer.handleFitWidth.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener {
	final DocumentViewer frame;

	ClearActionListener(DocumentViewer frame) {
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		DocumentViewer.handleFitWidth(frame, e);		
	}

}
