/*
 * Passes each action event and the stored viewer to PdfPageViewer.invokeZoomOut, not to
 * invokeOnZoomOut.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveListener implements ActionListener {
	final PdfPageViewer viewer;

	SaveListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeZoomOut(viewer, e);
	}
}
