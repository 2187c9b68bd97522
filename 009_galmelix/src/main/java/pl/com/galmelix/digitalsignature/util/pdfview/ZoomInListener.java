/*
 * Passes each action event and the stored viewer to PdfPageViewer.invokeOnZoomIn, not to
 * invokeZoomIn.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener implements ActionListener {
	final PdfPageViewer viewer;

	ZoomInListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOnZoomIn(viewer, e);
	}
}
