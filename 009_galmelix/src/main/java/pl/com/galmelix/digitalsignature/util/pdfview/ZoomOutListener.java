/*
 * Passes each action event and the stored viewer to PdfPageViewer.invokeOnZoomOut, not to
 * invokeZoomOut.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener implements ActionListener {
	final PdfPageViewer viewer;

	ZoomOutListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOnZoomOut(viewer, e);
	}
}
