/*
 * Forwards each action event of its button to PdfPageViewer.invokeOpenFile, passing the viewer
 * fixed at construction and the event.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BottomSignListener implements ActionListener {
	final PdfPageViewer viewer;

	BottomSignListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOpenFile(viewer, e);
	}
}
