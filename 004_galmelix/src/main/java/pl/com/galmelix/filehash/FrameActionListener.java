/*
 * Passes each action event, with the stored DocumentViewer, to the static
 * DocumentViewer.dispatchFitHeight handler, which does the work.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameActionListener implements ActionListener {
	final DocumentViewer frame;

	FrameActionListener(DocumentViewer frame) {
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		DocumentViewer.dispatchFitHeight(frame, e);		
	}

}
