/*
 * Each action event goes, with the stored viewer, to PdfPageViewer.invokeZoomIn, which is distinct
 * from invokeOnZoomIn; no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomCustomListener implements ActionListener {
	final PdfPageViewer viewer;

	ZoomCustomListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeZoomIn(viewer, e);
	}
}
